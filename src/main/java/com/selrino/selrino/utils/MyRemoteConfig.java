/*
 * Reads Firebase Remote Config strings, registering the XML defaults on the first call so that
 * keys without fetched values fall back to them.
 */
package com.selrino.selrino.utils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.selrino.selrino.R;

/**
 * Values of Firebase Remote Config, with the defaults of res/xml/remote_config_defaults.xml
 */
public class MyRemoteConfig {

    private static boolean defaultsSet = false;

    public static String getString(String key) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        if (!defaultsSet) {
            defaultsSet = true;
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        }
        return remoteConfig.getString(key);
    }
}
