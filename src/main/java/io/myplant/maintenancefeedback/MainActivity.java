/*
 * Hosts the React Native UI and relays upload-service broadcasts to JavaScript. A receiver
 * registered in onCreate and unregistered in onDestroy takes each broadcast sent by
 * NativeUploadEventSender, reads its JSON extra and emits it as the onNativeUploadServiceEvent
 * device event. If no React context exists yet, the event is dropped. onStart and onStop record in
 * shared preferences whether the activity is visible.
 */
package io.myplant.maintenancefeedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import expo.modules.splashscreen.SplashScreenImageResizeMode;
import expo.modules.splashscreen.singletons.SplashScreen;

public class MainActivity extends ReactActivity {

    /**
     * Runs for each matching broadcast. Events that arrive before the React instance or its
     * context exists are discarded, because nothing queues them.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ReactInstanceManager instanceManager = getReactNativeHost().getReactInstanceManager();
            if (instanceManager != null) {
                ReactContext reactContext = instanceManager.getCurrentReactContext();
                if (reactContext != null) {
                    // The key matches NativeUploadEventSender.JSON_EXTRA_NAME. The string is
                    // passed through unparsed, so JavaScript receives the Gson-serialised event as
                    // is.
                    String json = intent.getStringExtra("json");
                    reactContext
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("onNativeUploadServiceEvent", json);
                }
            }
        }
    };

    private void setIsRunning(boolean isRunning) {
        SharedPreferences settings = getSharedPreferences("mainActivity", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("active", isRunning);
        // commit writes synchronously, so the active flag is stored before onStart or onStop
        // returns.
        editor.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setIsRunning(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        setIsRunning(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashScreen.show(this, SplashScreenImageResizeMode.CONTAIN, ReactRootView.class, false);
        IntentFilter filter = new IntentFilter(NativeUploadEventSender.NATIVE_UPLOAD_SERVICE_EVENT);
        // The receiver flag exists from Android 13. RECEIVER_NOT_EXPORTED stops other apps from
        // reaching this receiver, and the sender already addresses its broadcast to this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.broadcastReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. The receiver stays registered for the
        // activity's whole life, so it still fires while the activity is stopped.
        unregisterReceiver(this.broadcastReceiver);
    }

    /**
     * Returns the name of the main component registered from JavaScript.
     */
    @Override
    protected String getMainComponentName() {
        return "main";
    }

    /**
     * Returns a {@link ReactActivityDelegate} whose root view supports gesture handling.
     */
    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                return new RNGestureHandlerEnabledRootView(MainActivity.this);
            }
        };
    }

}
