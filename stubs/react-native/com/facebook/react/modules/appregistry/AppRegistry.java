// Stand-in for React Native's AppRegistry: the JavaScript module that runs a registered component.
package com.facebook.react.modules.appregistry;

public interface AppRegistry {
    void runApplication(String appKey);
}
