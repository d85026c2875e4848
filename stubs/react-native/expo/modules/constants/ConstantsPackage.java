// Stand-in for Expo's ConstantsPackage: its native module is not here.
package expo.modules.constants;

import org.unimodules.core.interfaces.Package;

public class ConstantsPackage implements Package {
}
