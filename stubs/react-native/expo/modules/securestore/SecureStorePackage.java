// Stand-in for Expo's SecureStorePackage: its native module is not here.
package expo.modules.securestore;

import org.unimodules.core.interfaces.Package;

public class SecureStorePackage implements Package {
}
