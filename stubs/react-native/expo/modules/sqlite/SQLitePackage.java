// Stand-in for Expo's SQLitePackage: its native module is not here.
package expo.modules.sqlite;

import org.unimodules.core.interfaces.Package;

public class SQLitePackage implements Package {
}
