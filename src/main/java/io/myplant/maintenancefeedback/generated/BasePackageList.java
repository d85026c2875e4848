/*
 * Supplies this app's Expo module packages as a single list, built by one method with no state
 * kept between calls. Each call constructs every package object anew, so separate callers never
 * share instances.
 */
package io.myplant.maintenancefeedback.generated;

import expo.modules.av.AVPackage;
import expo.modules.constants.ConstantsPackage;
import expo.modules.errorrecovery.ErrorRecoveryPackage;
import expo.modules.filesystem.FileSystemPackage;
import expo.modules.font.FontLoaderPackage;
import expo.modules.haptics.HapticsPackage;
import expo.modules.imageloader.ImageLoaderPackage;
import expo.modules.imagemanipulator.ImageManipulatorPackage;
import expo.modules.keepawake.KeepAwakePackage;
import expo.modules.lineargradient.LinearGradientPackage;
import expo.modules.localization.LocalizationPackage;
import expo.modules.location.LocationPackage;
import expo.modules.permissions.PermissionsPackage;
import expo.modules.securestore.SecureStorePackage;
import expo.modules.sensors.SensorsPackage;
import expo.modules.splashscreen.SplashScreenPackage;
import expo.modules.sqlite.SQLitePackage;
import expo.modules.updates.UpdatesPackage;
import expo.modules.videothumbnails.VideoThumbnailsPackage;

import java.util.Arrays;
import java.util.List;

import org.unimodules.core.interfaces.Package;

/**
 * Holds no fields; getPackageList is its only member, so creating several instances changes
 * nothing.
 */
public class BasePackageList {
  /**
   * Returns nineteen freshly constructed packages; calling it twice yields two independent sets of
   * objects.
   */
  public List<Package> getPackageList() {
    // Arrays.asList gives a fixed-size list, so callers may replace entries with set, but add or
    // remove throws UnsupportedOperationException; the explicit type witness fixes the element
    // type as Package.
    return Arrays.<Package>asList(
        new AVPackage(),
        new ConstantsPackage(),
        new ErrorRecoveryPackage(),
        new FileSystemPackage(),
        new FontLoaderPackage(),
        new HapticsPackage(),
        new ImageLoaderPackage(),
        new ImageManipulatorPackage(),
        new KeepAwakePackage(),
        new LinearGradientPackage(),
        new LocalizationPackage(),
        new LocationPackage(),
        new PermissionsPackage(),
        new SecureStorePackage(),
        new SensorsPackage(),
        new SplashScreenPackage(),
        new SQLitePackage(),
        new UpdatesPackage(),
        new VideoThumbnailsPackage()
    );
  }
}
