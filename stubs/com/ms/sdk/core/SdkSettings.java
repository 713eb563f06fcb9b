/*
 * Settings of the publisher SDK stand-ins: a system property "msldsdk.<key>" where it is set,
 * else the key in assets/msldsdk.properties, else "".
 */
package com.ms.sdk.core;

import com.ms.sdk.base.utils.ApplicationCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SdkSettings {
    public static String get(String key) {
        String value = System.getProperty("msldsdk." + key);
        if (value != null) {
            return value;
        }
        Properties properties = new Properties();
        try (InputStream in = ApplicationCache.get().getAssets().open("msldsdk.properties")) {
            properties.load(in);
        } catch (IOException e) {
            return "";
        }
        return properties.getProperty(key, "");
    }
}
