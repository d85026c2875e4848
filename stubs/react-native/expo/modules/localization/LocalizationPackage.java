// Stand-in for Expo's LocalizationPackage: its native module is not here.
package expo.modules.localization;

import org.unimodules.core.interfaces.Package;

public class LocalizationPackage implements Package {
}
