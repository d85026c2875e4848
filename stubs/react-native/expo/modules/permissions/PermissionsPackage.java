// Stand-in for Expo's PermissionsPackage: its native module is not here.
package expo.modules.permissions;

import org.unimodules.core.interfaces.Package;

public class PermissionsPackage implements Package {
}
