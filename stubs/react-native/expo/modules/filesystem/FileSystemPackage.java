// Stand-in for Expo's FileSystemPackage: its native module is not here.
package expo.modules.filesystem;

import org.unimodules.core.interfaces.Package;

public class FileSystemPackage implements Package {
}
