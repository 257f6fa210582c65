package com.wellato.cms.client;

import java.util.HashMap;

class KonyCMSSettings {
    /** The app configuration given to KonyCMSClient.initialize: "appkey", "appsecret" and the metrics "url". */
    static HashMap<String, String> appConfiguration = new HashMap<>();
}
