// Stand-in for React Native's ReactActivityDelegate: creates the root view of a ReactActivity and
// starts the main JavaScript component in it.
package com.facebook.react;

import android.app.Activity;

public class ReactActivityDelegate {
    private final Activity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(activity);
    }

    protected void loadApp() {
        ReactRootView rootView = createRootView();
        ReactNativeHost host = ((ReactApplication) activity.getApplication()).getReactNativeHost();
        rootView.startReactApplication(host.getReactInstanceManager(), mainComponentName);
        activity.setContentView(rootView);
    }
}
