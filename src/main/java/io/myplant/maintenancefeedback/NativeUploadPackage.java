/*
 * Hands React Native the upload module as this package's only native module, built on the React
 * context that each call receives.
 */
package io.myplant.maintenancefeedback;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers NativeUploadModule, whose constructor only this package can call.
 */
public class NativeUploadPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The list has exactly one element and cannot be modified.
        return Collections.singletonList(new NativeUploadModule(reactContext));
    }
}
