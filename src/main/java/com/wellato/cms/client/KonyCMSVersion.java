/*
 * Holds fixed SDK version, SDK type and platform type strings, exposed through static getters that
 * MetricsNetworkUtility copies into every metrics request's headers.
 */
package com.wellato.cms.client;

public class KonyCMSVersion {
    private static final String KONY_SDK_VERSION = "8.4.103";
    private static final String KONY_SDK_TYPE = "android-native";
    private static final String KONY_PLATFORM_TYPE = "android";

    public static String getPlatformType() {
        return KONY_PLATFORM_TYPE;
    }

    public static String getSdkType() {
        return KONY_SDK_TYPE;
    }

    public static String getSdkVersion() {
        return KONY_SDK_VERSION;
    }
}
