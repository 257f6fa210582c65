/*
 * Holds the URL, HTTP method, headers and body of one request. The URL is parsed in the
 * constructor, so an invalid string fails at construction with NetworkException 2039 instead of at
 * send time. The method defaults to GET.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class KNYHttpRequest {
	private URL url;
	private KNYHttpMethod method;
	private Map<String, String> headers;
	private byte[] body;

	public KNYHttpRequest(String url) throws NetworkException {
		this(url, KNYHttpMethod.GET);
	}

	public KNYHttpRequest(String url, KNYHttpMethod method) throws NetworkException {
		setUrl(url);
		this.method = method;
		KNYLoggerUtility.getSharedInstance().logDebug("HTTPRequest intialised with url: " + url + " and http method: " + method.toString());
	}

	private void setUrl(String url) throws NetworkException {
		try {
			this.url = new URL(url);
		} catch (MalformedURLException malformedURLException) {
			throw new NetworkException(2039, "SDKCommonsDomain",
					"The url used is invalid", malformedURLException);
		}
	}

	public URL getUrl() {
		return url;
	}

	public KNYHttpMethod getMethod() {
		return method;
	}

	public void setMethod(KNYHttpMethod method) {
		this.method = method;
	}

	/**
	 * Never returns null. The stored map comes back read-only, and the empty fallback is a new map
	 * unconnected to this request, so headers can only be added through setHeaders.
	 */
	public Map<String, String> getHeaders() {
		if (headers != null)
			return Collections.unmodifiableMap(headers);
		return new HashMap<String, String>(32);
	}

	/**
	 * Adds one header, replacing any earlier value for the same key. The map is created on first
	 * use.
	 */
	public void setHeaders(String key, String value) {
		if (headers == null)
			headers = new HashMap<String, String>(32);
		headers.put(key, value);
	}

	public byte[] getBody() {
		return body;
	}

	/**
	 * Stores the caller's array reference as given. Calling setBody() with no arguments stores an
	 * empty array, not null, so the request is still sent with a zero-length body.
	 */
	public void setBody(byte... body) {
		this.body = body;
	}

}
