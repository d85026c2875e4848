// Stand-in for Expo's KeepAwakePackage: its native module is not here.
package expo.modules.keepawake;

import org.unimodules.core.interfaces.Package;

public class KeepAwakePackage implements Package {
}
