// Stand-in for Expo's UpdatesPackage: its native module is not here.
package expo.modules.updates;

import org.unimodules.core.interfaces.Package;

public class UpdatesPackage implements Package {
}
