/*
 * Generates random UUID strings; BatchEventManager tags each unsent batch with one.
 */
package com.wellato.cms.client;

import java.util.UUID;

class MetricsUtility {
    static String generateUUID() {
        return UUID.randomUUID().toString();
    }
}
