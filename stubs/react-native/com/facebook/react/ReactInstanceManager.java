// Stand-in for React Native's ReactInstanceManager: owns the React context of the running app.
package com.facebook.react;

import com.facebook.react.bridge.ReactContext;

public class ReactInstanceManager {
    private ReactContext currentReactContext;

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }
}
