// Stand-in for Expo's VideoThumbnailsPackage: its native module is not here.
package expo.modules.videothumbnails;

import org.unimodules.core.interfaces.Package;

public class VideoThumbnailsPackage implements Package {
}
