// Stand-in for Expo's AVPackage: its native module is not here.
package expo.modules.av;

import org.unimodules.core.interfaces.Package;

public class AVPackage implements Package {
}
