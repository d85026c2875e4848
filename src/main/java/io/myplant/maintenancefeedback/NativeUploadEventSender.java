/*
 * Serialises upload events to JSON with Gson and broadcasts them within this app, where
 * MainActivity's receiver forwards them to JavaScript.
 */
package io.myplant.maintenancefeedback;

import android.content.ContextWrapper;
import android.content.Intent;

import com.google.gson.Gson;

public class NativeUploadEventSender {
    public static final String NATIVE_UPLOAD_SERVICE_EVENT = "nativeUploadServiceEvent";
    public static final String JSON_EXTRA_NAME = "json";

    private ContextWrapper contextWrapper;

    public NativeUploadEventSender(ContextWrapper contextWrapper) {
        this.contextWrapper = contextWrapper;
    }

    public void sendUploadServiceEventToReact(NativeUploadEvent event) {
        String jsonEvent = new Gson().toJson(event);
        sendReactUploadServiceEvent(jsonEvent);
    }

    private void sendReactUploadServiceEvent(String json) {
        Intent intent = new Intent(NATIVE_UPLOAD_SERVICE_EVENT);
        // Setting the package limits delivery to this app, so other apps never receive the event
        // and the not-exported receiver still gets it.
        intent.setPackage(this.contextWrapper.getPackageName());
        intent.putExtra(JSON_EXTRA_NAME, json);
        this.contextWrapper.sendBroadcast(intent);
    }
}
