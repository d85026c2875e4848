/*
 * Gives React Native its host for the app: the Application keeps one ReactNativeHost, which builds
 * the React instance from a registry adapter over the generated package list, followed by the
 * upload package.
 */
package io.myplant.maintenancefeedback;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import io.myplant.maintenancefeedback.generated.BasePackageList;

import java.util.Arrays;
import java.util.List;

import org.unimodules.adapters.react.ModuleRegistryAdapter;

public class MainApplication extends Application implements ReactApplication {

    /**
     * The app's packages: the Expo packages through the module registry, and the upload module.
     */
    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // Order counts: MainActivityTest reads element 0 and casts it to
            // ModuleRegistryAdapter.
            return Arrays.<ReactPackage>asList(
                    new ModuleRegistryAdapter(new BasePackageList().getPackageList()),
                    new NativeUploadPackage()
            );
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }
}
