// Stand-in for expo-splash-screen's SplashScreen: the native splash screen itself is not here.
package expo.modules.splashscreen.singletons;

import android.app.Activity;
import android.view.ViewGroup;

import expo.modules.splashscreen.SplashScreenImageResizeMode;

public class SplashScreen {

    /**
     * Does nothing here, unlike expo-splash-screen, which shows a splash view over the activity.
     */
    public static void show(Activity activity, SplashScreenImageResizeMode resizeMode, Class<? extends ViewGroup> rootViewClass, boolean statusBarTranslucent) {
    }
}
