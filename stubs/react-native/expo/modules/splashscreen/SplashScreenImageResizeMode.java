// Stand-in for expo-splash-screen's SplashScreenImageResizeMode: how the splash image is scaled.
package expo.modules.splashscreen;

/**
 * Only CONTAIN here; expo-splash-screen also has COVER and NATIVE.
 */
public enum SplashScreenImageResizeMode {
    CONTAIN
}
