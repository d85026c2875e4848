/*
 * Exposes updateUpload to JavaScript. It packs the call's arguments into UpdateUploadArguments,
 * then either reports an already finished upload as COMPLETE at once or hands the arguments to
 * NativeUploadService through an intent. Completion state comes from a tracker rooted at the app's
 * data directory.
 */
package io.myplant.maintenancefeedback;

import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

public class NativeUploadModule extends ReactContextBaseJavaModule {

    private final UploadCompletionTracker tracker;
    private final NativeUploadEventSender eventSender;

    NativeUploadModule(ReactApplicationContext context) {
        super(context);
        this.tracker = new UploadCompletionTracker(context.getApplicationInfo().dataDir);
        this.eventSender = new NativeUploadEventSender(context);
    }

    @ReactMethod
    public void updateUpload(String apiBaseUrl, String tokenHeaderName, String token, String uuid, ReadableArray videoParts, Integer chunkSize, String thumbnail, String commitJson, Boolean isCanceled) {
        var args = new UpdateUploadArguments();
        args.setApiBaseUrl(apiBaseUrl);
        args.setTokenHeaderName(tokenHeaderName);
        args.setToken(token);
        args.setUuid(uuid);
        // Every element of videoParts must be a string, because copying into a String[] throws
        // ArrayStoreException for any other element type.
        args.setVideoPartsPaths(videoParts.toArrayList().toArray(new String[0]));
        args.setChunkSize(chunkSize);
        args.setThumbnailPath(thumbnail);
        args.setCommitJson(commitJson);
        args.setCanceled(isCanceled);

        // Checking the tracker first avoids starting the service for a uuid whose upload has
        // already finished, and JavaScript still receives its COMPLETE event.
        if (this.tracker.isCompleted(args.getUuid())) {
            var event = new NativeUploadEvent(NativeUploadEventType.COMPLETE, args.getUuid());
            this.eventSender.sendUploadServiceEventToReact(event);
        } else {
            var context = this.getReactApplicationContext();
            var intent = new Intent(context, NativeUploadService.class);
            args.attachToIntent(intent);
            context.startService(intent);
        }
    }

    @Override
    public String getName() {
        return "NativeUploadModule";
    }
}
