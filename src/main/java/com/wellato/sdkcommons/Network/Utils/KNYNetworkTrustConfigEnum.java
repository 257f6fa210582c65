package com.wellato.sdkcommons.Network.Utils;

/**
 * Values of the NetworkTrustConfig entry of application.properties.
 */
public enum KNYNetworkTrustConfigEnum {
    NONE("None"),
    ALLOW_BUNDLED("Allow Bundled"),
    ALL("All"),
    ALLOW_PINNED("Allow Pinned");

    private final String value;

    KNYNetworkTrustConfigEnum(String value) {
        this.value = value;
    }

    /**
     * The constant whose property value is the given text, or null when none matches.
     */
    public static KNYNetworkTrustConfigEnum get(String value) {
        for (KNYNetworkTrustConfigEnum config : values()) {
            if (config.value.equals(value)) {
                return config;
            }
        }
        return null;
    }
}
