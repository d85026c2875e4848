// Stand-in for Expo's SensorsPackage: its native module is not here.
package expo.modules.sensors;

import org.unimodules.core.interfaces.Package;

public class SensorsPackage implements Package {
}
