// Stand-in for Expo's LocationPackage: its native module is not here.
package expo.modules.location;

import org.unimodules.core.interfaces.Package;

public class LocationPackage implements Package {
}
