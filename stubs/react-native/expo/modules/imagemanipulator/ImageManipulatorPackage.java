// Stand-in for Expo's ImageManipulatorPackage: its native module is not here.
package expo.modules.imagemanipulator;

import org.unimodules.core.interfaces.Package;

public class ImageManipulatorPackage implements Package {
}
