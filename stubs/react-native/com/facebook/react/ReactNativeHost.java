// Stand-in for React Native's ReactNativeHost: holds the app's ReactInstanceManager.
package com.facebook.react;

public abstract class ReactNativeHost {
    private ReactInstanceManager reactInstanceManager;

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }
}
