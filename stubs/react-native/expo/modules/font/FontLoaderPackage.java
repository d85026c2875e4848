// Stand-in for Expo's FontLoaderPackage: its native module is not here.
package expo.modules.font;

import org.unimodules.core.interfaces.Package;

public class FontLoaderPackage implements Package {
}
