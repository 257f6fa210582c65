/*
 * Error domain strings; both constants hold the same value.
 */
package com.wellato.sdkcommons.Network;

public class SDKCommonsErrorDomains {
    public static final String KNYCONSTANT_NETWORK_ERROR = "SDKCommonsDomain";
    public static final String KNYCONSTANT_DATABASE_ERROR = "SDKCommonsDomain";
}
