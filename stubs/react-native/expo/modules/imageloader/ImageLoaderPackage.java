// Stand-in for Expo's ImageLoaderPackage: its native module is not here.
package expo.modules.imageloader;

import org.unimodules.core.interfaces.Package;

public class ImageLoaderPackage implements Package {
}
