// Stand-in for Expo unimodules' Package: an Expo module package handed to the module registry.
package org.unimodules.core.interfaces;

public interface Package {
}
