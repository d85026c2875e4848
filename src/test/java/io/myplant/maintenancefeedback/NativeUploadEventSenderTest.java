/*
 * Checks that NativeUploadEventSender turns an event into a broadcast limited to this app's
 * package, carrying the event as JSON in the json extra.
 */
package io.myplant.maintenancefeedback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeUploadEventSenderTest {

    @Test
    public void progressEventIsBroadcastAsJsonToThisPackage() {
        Application app = RuntimeEnvironment.getApplication();
        var event = new NativeUploadEvent(NativeUploadEventType.PROGRESS, "u-1");
        event.setProgress(42.5);

        new NativeUploadEventSender(app).sendUploadServiceEventToReact(event);

        Intent intent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("nativeUploadServiceEvent", intent.getAction());
        assertEquals("io.myplant.maintenancefeedback", intent.getPackage());
        // Type 2 is PROGRESS's code. The token is missing because it was never set, so fields left
        // unset stay out of the JSON.
        assertEquals("{\"type\":2,\"uuid\":\"u-1\",\"progress\":42.5}", intent.getStringExtra("json"));
    }
}
