/*
 * Starts MainActivity under Robolectric and checks what the app builds and what reaches
 * JavaScript, whose calls show up as log lines under the tag ReactNativeJS. Each test moves its
 * own activity controller through lifecycle steps. It then inspects the root view, the React
 * context's modules, the shared preferences, the registered broadcast receiver or the service that
 * was started. Broadcasts arrive only once the main looper is idled, so a test that sends one
 * idles the looper before asserting.
 */
package io.myplant.maintenancefeedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import io.myplant.maintenancefeedback.generated.BasePackageList;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.unimodules.adapters.react.ModuleRegistryAdapter;

/** The app as the host starts it, and what JavaScript receives from it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh controller, and nothing
     * is created until the test calls create or setup.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    @Test
    public void startCreatesRootViewReactContextAndModulesAndRegistersReceiver() {
        MainActivity activity = controller.create().get();
        Intent event = new Intent("nativeUploadServiceEvent").setPackage(activity.getPackageName());

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof RNGestureHandlerEnabledRootView);
        // The whole log line of the AppRegistry call is the method name followed by its bracketed
        // arguments, here the component named main.
        assertTrue(javaScriptReceived("runApplication [main]"));
        assertEquals("NativeUploadModule", reactContext(activity).getNativeModule(NativeUploadModule.class).getName());
        var packages = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager().getPackages();
        // Element 0 because MainApplication lists the registry adapter first; changing that order
        // breaks this cast.
        var registry = (ModuleRegistryAdapter) packages.get(0);
        // Only the classes of the packages are compared, in order, not the instances themselves.
        assertArrayEquals(classes(new BasePackageList().getPackageList()), classes(registry.getPackageList()));
        assertFalse(shadowOf(activity.getApplication()).getReceiversForIntent(event).isEmpty());

        // Destroying the activity must unregister the receiver that existed after create.
        controller.destroy();
        assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(event).isEmpty());
    }

    @Test
    public void activeFlagFollowsStartAndStop() {
        // setup runs create, start, resume and the steps between them, so the flag must already be
        // true here.
        MainActivity activity = controller.setup().get();
        var settings = activity.getSharedPreferences("mainActivity", Context.MODE_PRIVATE);
        assertTrue(settings.getBoolean("active", false));

        controller.pause().stop();
        // The default is true here, so the check fails if the key is missing rather than written
        // as false.
        assertFalse(settings.getBoolean("active", true));
    }

    @Test
    public void uploadEventIsRelayedToJavaScript() {
        MainActivity activity = controller.create().get();
        String json = "{\"type\":2,\"uuid\":\"u3\",\"progress\":50.0}";

        // The intent is limited to this package, as NativeUploadEventSender sends it, and the JSON
        // must reach JavaScript unchanged as the emitted payload.
        activity.sendBroadcast(new Intent("nativeUploadServiceEvent").setPackage(activity.getPackageName()).putExtra("json", json));
        // Without idling, the broadcast would not have been delivered to the activity's receiver
        // yet.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(javaScriptReceived("emit [onNativeUploadServiceEvent, " + json + "]"));
    }

    @Test
    public void updateUploadReportsCompletedUploadOrStartsService() {
        MainActivity activity = controller.create().get();
        NativeUploadModule module = reactContext(activity).getNativeModule(NativeUploadModule.class);
        // Records u4-done as fully uploaded under the app's data directory, so the first call
        // below finds it completed.
        new UploadCompletionTracker(activity.getApplicationInfo().dataDir).markCompleted("u4-done");

        // Chunk size 0, with no thumbnail, no commit JSON and no cancel. Because the uuid is
        // already complete, only a type 1 event is emitted and no service is started.
        module.updateUpload("http://127.0.0.1:1/api", "X-Token", "secret", "u4-done", () -> new ArrayList<>(List.of("/v.mp4")), 0, null, null, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(javaScriptReceived("emit [onNativeUploadServiceEvent, {\"type\":1,\"uuid\":\"u4-done\"}]"));
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        // This uuid is not marked, so the module starts NativeUploadService instead, with every
        // argument packed into the intent and read back below.
        module.updateUpload("http://127.0.0.1:1/api", "X-Token", "secret", "u4", () -> new ArrayList<>(List.of("/v.mp4")), 1000, "/t.jpg", "{}", true);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(NativeUploadService.class.getName(), started.getComponent().getClassName());
        var args = UpdateUploadArguments.fromIntent(started);
        assertEquals("u4", args.getUuid());
        assertArrayEquals(new String[] {"/v.mp4"}, args.getVideoPartsPaths());
        assertEquals(1000, (int) args.getChunkSize());
        assertEquals("/t.jpg", args.getThumbnailPath());
        assertEquals("{}", args.getCommitJson());
        assertTrue(args.getCanceled());
    }

    /**
     * Tests call this only after create, once the React context exists.
     */
    private static ReactContext reactContext(MainActivity activity) {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    private static boolean javaScriptReceived(String call) {
        // This is an exact match on the whole message, so the expected string must spell out the
        // method name and its bracketed arguments exactly.
        return ShadowLog.getLogsForTag("ReactNativeJS").stream().anyMatch(log -> log.msg.equals(call));
    }

    private static Object[] classes(List<?> objects) {
        // Maps each element to its runtime class, keeping the order.
        return objects.stream().map(Object::getClass).toArray();
    }
}
