// Stand-in for Expo's ErrorRecoveryPackage: its native module is not here.
package expo.modules.errorrecovery;

import org.unimodules.core.interfaces.Package;

public class ErrorRecoveryPackage implements Package {
}
