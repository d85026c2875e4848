// Stand-in for Expo unimodules' ModuleRegistryAdapter: the ReactPackage that hands the Expo
// packages to the module registry. Their native modules are not here, so it adds none.
package org.unimodules.adapters.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.unimodules.core.interfaces.Package;

import java.util.Collections;
import java.util.List;

public class ModuleRegistryAdapter implements ReactPackage {
    private final List<Package> packageList;

    public ModuleRegistryAdapter(List<Package> packageList) {
        this.packageList = packageList;
    }

    public List<Package> getPackageList() {
        return packageList;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
