// Stand-in for React Native's ReactContext: the Android context of a running React instance. No
// JavaScript engine runs here: a JavaScript module is an object that writes each call it gets to
// the log under the tag "ReactNativeJS".
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private final List<NativeModule> nativeModules = new ArrayList<>();

    public ReactContext(Context base) {
        super(base);
    }

    public void registerNativeModules(List<NativeModule> modules) {
        nativeModules.addAll(modules);
    }

    public <T> T getNativeModule(Class<T> moduleInterface) {
        return nativeModules.stream().filter(moduleInterface::isInstance).map(moduleInterface::cast).findFirst().orElse(null);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface}, (proxy, method, args) -> {
            Log.i("ReactNativeJS", method.getName() + " " + Arrays.toString(args));
            return null;
        }));
    }
}
