// Stand-in for Expo's HapticsPackage: its native module is not here.
package expo.modules.haptics;

import org.unimodules.core.interfaces.Package;

public class HapticsPackage implements Package {
}
