// Stand-in for React Native's ReactRootView: the view that a JavaScript component is rendered in.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.react.modules.appregistry.AppRegistry;

public class ReactRootView extends FrameLayout {

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
        if (reactInstanceManager.getCurrentReactContext() == null) {
            reactInstanceManager.createReactContextInBackground();
        }
        // Only the key is passed here; React Native's runApplication also sends launch parameters.
        reactInstanceManager.getCurrentReactContext().getJSModule(AppRegistry.class).runApplication(moduleName);
    }
}
