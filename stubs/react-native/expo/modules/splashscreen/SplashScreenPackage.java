// Stand-in for Expo's SplashScreenPackage: its native module is not here.
package expo.modules.splashscreen;

import org.unimodules.core.interfaces.Package;

public class SplashScreenPackage implements Package {
}
