/*
 * Option keys, map keys, HTTP header names and content-type strings shared between callers and the
 * network layer.
 */
package com.wellato.sdkcommons.Network;

public class KNYNetworkConstants {
    /**
     * KNYNetworkHelper.validateOptions rejects a value stored under this key unless it is a
     * Boolean.
     */
    public static final String SKIP_MESSAGE_INTEGRITY = "skipMessageIntegrity";
    public static final String HOSTNAMESLIST = "hostNamesList";
    public static final String HTTPRESPONSE_OBJECT = "httpResponse";
    public static final String PARTS = "parts";
    public static final String PARTCONTENT = "partContent";
    public static final String HEADERNAME = "headerName";
    /**
     * KNYNetworkUtility stores the generated multipart boundary under this key in the request body
     * map.
     */
    public static final String BOUNDARYCONDITION = "boundaryCondition";
    /**
     * Header name under which KNYNetworkUtility sets the multipart content type together with its
     * boundary.
     */
    public static final String CONTENTTYPE = "Content-Type";
    public static final String CONTEXT = "context";
    public static final String CONTENT_DISPOSITION = "Content-Disposition";
    public static final String CONTENTTYPE_OCTETSTREAM = "application/octet-stream";
    public static final String CONTENTTYPE_FORMURLENCODE = "form/x-www-form-urlencoded";
    public static final String CONTENTTYPE_APPLICATIONURLENCODE = "application/x-www-form-urlencoded";
    public static final String CONTENTTYPE_APPLICATIONJSON = "application/json";

    ///////////////////////////////////////////// Message Integrity Constants
    public static final String INTEGRITY_STATUS = "IntegrityStatus";
    public static final String SALT = "salt";
    public static final String VALIDATE_RESPONSE = "validateResp";
    public static final String ALGO = "algo";
}
