package com.wellato.cms.client;

/** Kind of a metrics request; it decides where the request ID header comes from. */
enum MetricsRequestType {
    TYPE_METRICS,
    TYPE_CUSTOM_METRICS,
    TYPE_SESSION
}
