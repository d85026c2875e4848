// Stand-in for Expo's LinearGradientPackage: its native module is not here.
package expo.modules.lineargradient;

import org.unimodules.core.interfaces.Package;

public class LinearGradientPackage implements Package {
}
