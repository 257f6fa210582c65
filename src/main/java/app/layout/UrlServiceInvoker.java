/*
 * Runs one HTTP GET or POST through HttpURLConnection and turns the outcome into response data or
 * a ServiceException carrying numeric error codes. Callers set options, headers and parameters,
 * then call execute or connect. That builds the URL, checks connectivity, installs a cookie
 * handler, configures the connection, adds optional integrity and cache-validation headers,
 * connects, writes any body, and stores the status and response stream. processResponse then reads
 * that stream, checks integrity headers, follows selected redirects through a fresh invoker, and
 * returns the payload with a result map. A static block reads configuration once and installs a
 * shared HTTP response cache.
 */
package app.layout;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.OSLib;
import com.solvavo.vm.LuaNil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.CacheResponse;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Each instance serves a single request. errorCode stays -1 until a failure path sets it, and
 * processResponse treats any other value, or a null connection, as failure. The constructor
 * registers the instance as a connection listener, so a reported disconnect aborts the request.
 */
public final class UrlServiceInvoker implements ServiceRequest, ConnectionListener {
	private String url;
	/**
	 * Stays null until execute opens it; while it is null, the response getters return -1, null or
	 * the stored errorCode instead of querying the network.
	 */
	HttpURLConnection connection = null;
	// 1 = GET, 0 = POST
	private int requestMethod = 0;
	/**
	 * Passed to setInstanceFollowRedirects and copied onto any invoker that processResponse
	 * creates for a redirect.
	 */
	private boolean followRedirects = false;
	/**
	 * When true, processResponse follows 301 and 307 in addition to 302; when false, only 302 is
	 * followed.
	 */
	private boolean redirectPermanent = false;
	/**
	 * -1 means no failure has been recorded. Failure paths store codes such as 1005 for a bad URL,
	 * 1011 for no connectivity and 1000 for connection errors.
	 */
	private int errorCode = -1;
	private String errorMessage;
	private List<NameValuePair> params = new ArrayList<NameValuePair>();
	private Hashtable<String, String> headers = new Hashtable<String, String>();
	private int responseType;
	private boolean cacheAllowed = false;
	private boolean multipart; // for file upload
	private Hashtable<Object, Object> options = new Hashtable<Object, Object>();
	private String unusedText = null;
	private boolean hasCookies;
	private URI uri;
	private URL targetUrl;
	private String serviceId = null;
	private static String userAgent;
	private static boolean persistentConnections = true;
	private static HttpResponseCache responseCache;
	private static boolean expectContinue = true;
	/**
	 * Filled only for GET requests with caching allowed; getResultStream serves its body when the
	 * server answers 304.
	 */
	private CacheResponse cachedResponse = null;
	private static String encodedLocalHost;
	/**
	 * A request whose host equals this decoded value skips the network availability check in
	 * execute.
	 */
	private static String localHost = "";
	private static long cacheSizeMb;
	private static boolean keepAlive;
	InputStream responseStream;

	/**
	 * Holds -1 until execute or getResultStream reads a response code; processResponse uses it to
	 * pick redirect handling.
	 */
	private int status = -1;

	boolean aborted = false;
	private IntegrityValidator integrityCheck = null;
	static {
		// Built once per process and sent as the User-Agent header on every request.
		userAgent = "URLConnection/android/" + OSLib.getDeviceInfo()[0].toString();
		responseCache = null;

		encodedLocalHost = "MTI3LjAuMC4x";

		keepAlive = AppConfig.isKeepAliveEnabled();

		// The assignment both stores the configured flag and tests it, so http.maxConnections is
		// set only when persistent connections are enabled.
		if (persistentConnections = AppConfig.isPersistentConnectionsEnabled()) {
			System.setProperty("http.maxConnections", ""
					+ AppConfig.getMaxConnections());
		}

		expectContinue = AppConfig.isExpectContinueEnabled();

		// If decoding fails, localHost keeps its empty-string initial value and the failure is
		// only logged.
		try {
			byte[] rhost = Base64Codec.decode(encodedLocalHost);
			localHost = new String(rhost);
		} catch (Exception e) {
			KonyApplication.getLogger()
					.log(0, "ServiceInvokerURLConn",
							"unable to decode local host ip");
		}
		
		// The configured value replaces the default of 10 straight away. The cache size in bytes
		// is MB times 1024 times 1024, so 10 becomes 10485760.
		cacheSizeMb = 10;
		cacheSizeMb = AppConfig.getHttpCacheSizeMb();

		File httpCacheDir = new File(KonyMain.getAppContext().getCacheDir(),
				"http");

		// From API level 14 the cache is installed directly. Older levels go through reflection,
		// so a missing class or method throws, gets logged, and leaves responseCache null.
		if (Build.VERSION.SDK_INT >= 14) {
			try {
				responseCache = HttpResponseCache.install(httpCacheDir,
						cacheSizeMb * 1024 * 1024);
				KonyApplication
						.getLogger()
						.log(4,
								"ServiceInvokerURLConn",
								("HTTP response cache installation successful with size(MB) = :" + cacheSizeMb));
			} catch (Exception e) {
				KonyApplication.getLogger().log(4,
						"ServiceInvokerURLConn",
								"HTTP response cache installation failed:" + e);
			}

		} else {
			try {
				Class<?> httpResponseCache = Class
						.forName("android.net.http.HttpResponseCache");

				final Method installCache = httpResponseCache.getMethod(
						"install", new Class[] { File.class, long.class });

				responseCache = (HttpResponseCache) installCache.invoke(null,
						httpCacheDir, cacheSizeMb * 1024 * 1024);

				KonyApplication
						.getLogger()
						.log(4,
								"ServiceInvokerURLConn",
								("HTTP response cache installation successful with size(MB) = :" + cacheSizeMb));

			} catch (Exception e) {
				KonyApplication.getLogger().log(4,
						"ServiceInvokerURLConn",
								"HTTP response cache installation failed:" + e);
			}
		}

	}

	/**
	 * The value is kept unvalidated; a null url is detected only when execute runs, which then
	 * sets error 1005.
	 */
	public UrlServiceInvoker(String uri) {
		super();
		url = uri;
		KonyApplication.getLogger().log(0,
				"ServiceInvokerURLConn", "URL is -- " + uri);
		KonyMain konyMain = KonyMain.getActContext();
		if (konyMain != null) {
			konyMain.addConnectionListener(this);
		}

	}

	public UrlServiceInvoker(String uri, boolean cacheAllowed) {
		this(uri);
		this.cacheAllowed = cacheAllowed;
	}

	@Override
	public final void setOptions(Hashtable<Object, Object> options) {
		this.options = options;
		if (this.getRequestMethodName().equals("get")) {
			this.requestMethod = 1;
		}
	}

	/**
	 * Returns the lowercased "method" option, or an empty string when options is null or the entry
	 * is missing, nil or not a String.
	 */
	private String getRequestMethodName() {
		String methodName = "";

		if (this.options != null) {
			Object method = this.options.get("method");
			if (method != null && method != LuaNil.nil
					&& method instanceof String) {
				methodName = ((String) method).toLowerCase(Locale.ENGLISH);
			}
		}

		return methodName;
	}

	/**
	 * Needs connection and targetUrl to be set already. It returns false after storing 1005 for a
	 * URI syntax error or 1012 for a ProtocolException, and true otherwise. Most settings are
	 * written as request properties before connect.
	 */
	private boolean configureConnection() {
		if (!this.cacheAllowed) {
			this.connection.setRequestProperty("Cache-Control", "no-cache");
			this.connection.setUseCaches(false);
		}

		this.hasCookies = false;
		String reqMethodStr = null;
		try {
			uri = new URI(this.targetUrl.toString());

			if (this.requestMethod == 1) {

				reqMethodStr = "GET";
				this.connection.setRequestMethod("GET");

			} else if (this.requestMethod == 0) {
				reqMethodStr = "POST";
				this.connection.setRequestMethod("POST");
			}

			KonyApplication.getLogger().log(0,
					"ServiceInvokerURLConn", "http request method is " + reqMethodStr);

		} catch (URISyntaxException e) {
			KonyApplication.getLogger()
					.log(0, "ServiceInvokerURLConn",
							"" + e.getMessage());
			this.errorCode = 1005;
			this.errorMessage = "Invalid input url";

			return false;
		} catch (ProtocolException e) {
			KonyApplication.getLogger()
					.log(0, "ServiceInvokerURLConn",
							"" + e.getMessage());
			this.errorCode = 1012;
			this.errorMessage = "Request Failed";

			return false;
		}

		if (this.headers.size() > 0) {
			Enumeration<String> headerEnum = this.headers.keys();
			while (headerEnum.hasMoreElements()) {
				String key = (String) headerEnum.nextElement();
				KonyApplication.getLogger()
						.log(0,
								"ServiceInvokerURLConn",
								"Header Set is -- Name = " + key + " Value = "
										+ this.headers.get(key));
				this.connection.setRequestProperty(key, this.headers.get(key));
				if (key.equals("Cookie")) {
					this.hasCookies = true;
				}
			}
		}

		// Cookies from the jar are applied only when the caller supplied a Cookie header
		// explicitly.
		if (hasCookies) {
			CookieJar.applyCookies(uri);
		}


		String ctype = getRequestMethodName();
		// Decided from the "method" option rather than requestMethod, so a method option of "put"
		// also adds Expect: 100-continue.
		if (expectContinue && (ctype.equals("post") || ctype.equals("put"))) {
			this.connection.setRequestProperty("Expect", "100-continue");
		}

		if (targetUrl.toString().startsWith("https://")) {
			SslSocketConfig.configure((HttpsURLConnection) connection);
			((HttpsURLConnection) connection).setSSLSocketFactory(SslSocketConfig.getSocketFactory());
		}

		int conTimeout, readTimeout;
		// Timeouts are layered: 180000 ms first, then the configured seconds times 1000 unless the
		// value is -1, then the per-request "timeout" option, which overrides both. For example, a
		// timeout option of 2.5 gives 2500 ms for connect and read alike; a non-numeric option is
		// ignored.
		this.connection.setConnectTimeout(180000);
		this.connection.setReadTimeout(180000);
		
		if((conTimeout = AppConfig.getConnectTimeout())!=-1) {
			this.connection.setConnectTimeout(1000 * conTimeout);
		}
		
		if((readTimeout = AppConfig.getReadTimeout())!=-1){
			this.connection.setReadTimeout(1000 * readTimeout);	
		}
		
		if (this.options != null) {
			Object cTimeout = this.options.get("timeout");
			if (cTimeout != null) {
				try {
					// timeout option is given in seconds
					final int timeout = (int) (Double.parseDouble(cTimeout
							.toString()) * 1000);
					this.connection.setConnectTimeout(timeout);
					this.connection.setReadTimeout(timeout);
				} catch (NumberFormatException nfe) {
				}
			}
		}
		KonyApplication
				.getLogger()
				.log(0,
						"ServiceInvokerURLConn",
						("request / connect timeout : "
								+ this.connection.getConnectTimeout()
								+ " :: URL :: " + this.connection.getURL()
										.toString()));
		KonyApplication
				.getLogger()
				.log(0,
						"ServiceInvokerURLConn",
						("resource / read timeout : "
								+ this.connection.getReadTimeout()
								+ " :: URL :: " + this.connection.getURL()
										.toString()));

		this.connection.setInstanceFollowRedirects(this.followRedirects);

		if (keepAlive) {
			this.connection.setRequestProperty("Connection", "Keep-Alive");
		} else {
			this.connection.setRequestProperty("Connection", "close");
		}

		this.connection.setRequestProperty("User-Agent", userAgent);

		if (AppConfig.isGzipEnabled()) {
			this.connection
					.setRequestProperty("Accept-Encoding", "gzip,deflate");
		}
		
		//Disable checks if host-name not configured for integrity check
		this.integrityCheck = IntegrityValidator.copyInstance();
		if ((this.integrityCheck != null) && (!this.integrityCheck.matchesHost(this.targetUrl.getHost()))) {
			this.integrityCheck = null;
		}
		//Disable if developer explicitly requests
		if ((this.integrityCheck != null) && (this.options != null)) {
			Object disableFlag = LuaValues.toJavaValue(this.options.get("disableIntegrityCheck"));
			if ((disableFlag != null) && ((Boolean)disableFlag)) {
				this.integrityCheck = null;
			}
		}
		//Ok, its set-up, add validation to requests.
		//But we'll do the headers properly in execute() so we can use the body for signing.

		return true;
	}



	@Override
	public final void setRequestMethod(int requestMethod) {
		this.requestMethod = requestMethod;
	}

	@Override
	public final void addHeader(String name, String value) {
		this.headers.put(name, value);
	}

	@Override
	public final void addParam(Object lkey, Object lValue) {
		KonyApplication.getLogger().log(0,
				"ServiceInvokerURLConn", "key is ---" + lkey + "value is ---" + lValue);
		String key = lkey.toString();
		String value;
		if (key.startsWith("filename=")) {
			multipart = true;
			Uri filePath = Uri.parse(lValue.toString());
			String filepath = filePath.getPath();
			Cursor cursor = null;
			String[] projection = { MediaStore.MediaColumns.DATA };
			Context appContext = KonyMain.getAppContext();
			if (appContext != null) {
				cursor = appContext.getContentResolver().query(filePath,
						projection, null, null, null);
			}

			String dataPath = null;
			if (cursor != null) {
				try {
					int column_index = cursor
							.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (column_index >= 0 && cursor.moveToFirst()) {
						dataPath = cursor.getString(column_index);
					}
				} finally {
					cursor.close();
				}
			}
			if (dataPath != null) {
				value = dataPath;
			} else if (filepath != null) {
				value = filepath;
			} else {
				value = null;
			}
			params.add(new BasicNameValuePair(key, value));
			return;
		}
		// The service id is captured only while EventListener is active and later passed along
		// with the hash event in execute.
		if (EventListener.isActive() && key.equalsIgnoreCase("serviceID")) {
			serviceId = lValue.toString();
		}

		// StringBuffer values are copied into a String; any other non-String value uses toString,
		// so a null value throws here.
		if (lValue instanceof String) {
			value = (String) lValue;
		} else if (lValue instanceof StringBuffer) {
			value = new String((StringBuffer) lValue);
		} else {
			value = lValue.toString();
		}

		params.add(new BasicNameValuePair(key, value));
	}

	@Override
	public final boolean isSuccess() {
		if (this.connection == null)
			return false;
		else {
			int responseCode = getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final String getErrorMessage() {
		if (!isSuccess()) {
			if (this.errorMessage != null)
				return errorMessage;
		}
		byte[] error = IntegrityValidator.readAllQuietly(getResponseStream());
		return (error != null) ?  new String(error) : null;
	}

	@Override
	public final int getResponseCode() {

		int respCode = -1;
		try {
			if (this.connection != null) {
				respCode = this.connection.getResponseCode();
			}
		} catch (Exception e) {
			KonyApplication
					.getLogger()
					.log(0,
							"ServiceInvokerURLConn",
							("Failed reading response code " + e.getMessage()));
		}
		return respCode;

	}

	@Override
	public final int getStatusCode() {
		if (this.connection != null) {
			int code = getResponseCode();
			KonyApplication.getLogger().log(0,
					"ServiceInvokerURLConn", "HTTP ResponseCode = " + code);

			if (code == -1) {
				return this.errorCode;
			}

			if (code >= HttpURLConnection.HTTP_MULT_CHOICE && code < HttpURLConnection.HTTP_BAD_REQUEST) {
				// Redirection status codes.
				this.errorMessage = "Service unavailable. Please try later";
				return 1001;

			} else if (code >= HttpURLConnection.HTTP_BAD_REQUEST && code <= HttpURLConnection.HTTP_INTERNAL_ERROR) {
				if (code == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
					this.errorMessage = "Request Timed out";
					return 1014;
				} else if (code == HttpURLConnection.HTTP_BAD_METHOD) {
					this.errorMessage = "Invalid method provided";
					return 1007;
				} else if (code == HttpURLConnection.HTTP_INTERNAL_ERROR) {
					this.errorMessage = "Unknown Error while connecting";
					return 1000;
				} else {
					this.errorMessage = "Request Failed";
					return 1012;
				}
			} else if (code > HttpURLConnection.HTTP_INTERNAL_ERROR) {
				this.errorMessage = "Service unavailable. Please try later";
				return 1001;
			}

			return code;
		} else {
			return this.errorCode;
		}

	}

	@Override
	public final InputStream getResponseStream() {
		if (this.connection != null) {
			int code = getResponseCode();
			InputStream networkStream = null;

			try {
				// Codes from 0 to 399 read the normal stream. Every other code reads the error
				// stream, which may be null. A gzip or deflate Content-Encoding is unwrapped here.
				if (code < HttpURLConnection.HTTP_BAD_REQUEST && code >= 0) {
					networkStream = this.connection.getInputStream();
				} else {
					networkStream = this.connection.getErrorStream();
				}
				String encoding = this.connection.getHeaderField("Content-Encoding");
				if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
					networkStream = new GZIPInputStream(networkStream);
				} else if (encoding != null && encoding.equalsIgnoreCase("deflate")) {
					networkStream = new InflaterInputStream(networkStream);
				}

			} catch (Exception e) {
				KonyApplication.getLogger().log(0,
						"ServiceInvokerURLConn",
						("" + e.getMessage()));
				return null;
			}

			return networkStream;
		}
		return null;
	}

	@Override
	public final InputStream getResultStream() {
		this.status = getResponseCode();
		InputStream rs;
		if (this.status == HttpURLConnection.HTTP_NOT_MODIFIED && this.cachedResponse != null) {
			try {
				rs = this.cachedResponse.getBody();
				// Only the first Content-Encoding value is checked; if reading the cache fails,
				// the code logs the error and falls through to the network stream.
				List<String> encoding = ((Map<String, List<String>>) this.cachedResponse
						.getHeaders()).get("Content-Encoding");
				String contEnc = null;
				if (encoding != null) {
					contEnc = encoding.get(0);
				}

				if (contEnc != null && contEnc.equalsIgnoreCase("gzip")) {
					rs = new GZIPInputStream(rs);
				}
				KonyApplication
						.getLogger()
						.log(0,
								"ServiceInvokerURLConn",
								"Read data from cache.");
				return rs;

			} catch (Exception e) {
				KonyApplication
						.getLogger()
						.log(0,
								"ServiceInvokerURLConn",
								"Failed to read data from cache.");
				KonyApplication.getLogger().log(2,
						"ServiceInvokerURLConn", Log.getStackTraceString(e));
			}
		}

		return ((rs = (InputStream) this.responseStream) != null) ? rs : getResponseStream();
	}

	@Override
	public final void setResponseType(int responseType) {
		this.responseType = responseType;
	}

	@Override
	public final void close() {
		abort();
		KonyMain konyMain = KonyMain.getActContext();
		if (konyMain != null) {
			konyMain.removeConnectionListener(this);
		}
	}

	/**
	 * Thread safe abort: disconnects the HttpURLConnection on the thread
	 * returned by KonyMain.getMessageHandler(); calls from any other thread are posted
	 * there instead.
	 */
	public final void abort() {
		// Disconnects only on the message handler's thread; aborted and the stream close happen
		// only when a connection exists.
		if (Thread.currentThread() == KonyMain.getMessageHandler()
				.getThread()) {
			if (this.connection != null) {
				this.connection.disconnect();
				this.aborted = true;
				LuaValues.closeQuietly(this.responseStream);
			}
		} else {
			KonyMain.getHandler()
					.post(new AbortTask(this));
		}

	}

	@Override
	public final void setFollowRedirects(boolean followRedirects) {
		this.followRedirects = followRedirects;
	}

	@Override
	public final void setRedirectPermanent(boolean redirectPermanent) {
		this.redirectPermanent = redirectPermanent;
	}

	// Form-encodes the parameters as name=value pairs joined by '&'
	private static String encodeParams(final List<NameValuePair> params)
			throws UnsupportedEncodingException {
		boolean first = true;
		final StringBuilder result = new StringBuilder();
		// A pair with a null name adds nothing but its separator, and a null value gives "name=".
		// For example, a=1 and b=null give "a=1&b=".
		for (final NameValuePair param : params) {
			if (first)
				first = false;
			else
				result.append("&");

			final String name = param.getName();
			final String value = param.getValue();
			if (name != null) {
				result.append(URLEncoder.encode(name, "UTF-8"));
				result.append("=");
				if (value != null) {
					result.append(URLEncoder
							.encode(value, "UTF-8"));
				}
			}

		}
		return result.toString();
	}

	@Override
	public final void execute() {
		if (url == null) {
			this.errorCode = 1005;
			this.errorMessage = "Invalid input url";
			return;
		}

		this.targetUrl = null;
		String fullUrl = url;

        // For GET requests the parameters go into the query string percent-encoded, and each
        // pair is followed by '&'. For example, a=1 and b=2 give url?a=1&b=2&.
        // A url that already has a query gets the pairs after an '&'.
        if (requestMethod == 1) {
            StringBuffer buffer = new StringBuffer(fullUrl);
            if (params.size() > 0) {
                buffer.append(fullUrl.indexOf('?') < 0 ? '?' : '&');
            }

            for (int i = 0; i < params.size(); i++) {
                BasicNameValuePair param = (BasicNameValuePair) params.get(i);
                buffer.append(Uri.encode(param.getName()) + "=" + Uri.encode(param.getValue()) + "&");
            }
            fullUrl = buffer.toString();
            KonyApplication.getLogger().log(0,
                    "ServiceInvokerURLConn", "fullUrl = " + fullUrl);

        }

		try {
			this.targetUrl = new URL(fullUrl);

		} catch (MalformedURLException mue) {
			KonyApplication.getLogger().log(0,
					"ServiceInvokerURLConn", "" + mue.getMessage());
			this.errorCode = 1005;
			this.errorMessage = "Invalid input url";
			return;
		}

		// if we have any cached data, don't bother with the connectivity check
		String host = targetUrl.getHost();
		// Only the host part is compared, so the localhost bypass also applies to any port or path
		// on that host.
		boolean lh = (host != null && host.equals(localHost));

		// Without network access, the request fails with 1011 unless caching is allowed, in which
		// case it continues.
		if (!lh && !com.solvavo.api.NetworkState.isNetworkAvailable(3)
				&& !this.cacheAllowed) {
			this.errorCode = 1011;
			this.errorMessage = "Device has no WIFI or mobile connectivity. Please try the operation after establishing connectivity.";
			KonyApplication.getLogger().log(0,
					"ServiceInvokerURLConn", "Device has no WIFI or mobile connectivity");
			return;
		}

		// Installs a process-wide default CookieHandler backed by the store for this URL,
		// accepting cookies only from the original server.
		CookieStore store = CookieJar.getStore(this.targetUrl.toString());
		CookieHandler.setDefault(new CookieJar(store,
				CookiePolicy.ACCEPT_ORIGINAL_SERVER));

		try {
			this.connection = (HttpURLConnection) this.targetUrl.openConnection();
		} catch (Exception ioe) {
			KonyApplication.getLogger().log(2,
					"ServiceInvokerURLConn", Log.getStackTraceString(ioe));
			KonyApplication.getLogger()
					.log(0, "ServiceInvokerURLConn",
							"Serviceinvoker HttpURLConnection.openConnection failed");
			return;
		}

		if (this.connection == null) {
			return;
		}

		// With caching allowed and no network, execute stops here, leaving the connection open but
		// neither configured nor connected, and errorCode still -1.
		if (cacheAllowed && !com.solvavo.api.NetworkState.isNetworkAvailable(3)) {
			return;
		}

		if (!configureConnection()) {
			return;
		}

		if (this.connection == null) {
			return;
		}

		MultipartBuilder reqEntity = null;
		HttpEntity entity = null;
		byte[] postBytes = null;
		if (requestMethod != 1) {
			String postBody = null;
			// The body is written after connect(), which needs output enabled beforehand.
			connection.setDoOutput(true);

			// add params
			if (multipart) {
				reqEntity = new MultipartBuilder();
				reqEntity.setParams(params);
				entity = reqEntity.toEntity();
				connection.setDoOutput(true);
				connection.setRequestProperty(entity.getContentType().getName(),entity.getContentType().getValue());
				// For multipart bodies, the integrity header uses createRequestValidation without
				// a digest of the body.
				if (integrityCheck != null) {
					String checkSum = integrityCheck.createRequestValidation();
					KonyApplication.getLogger().log(0,
							"ServiceInvokerURLConn", "bMultiPart =  true");
					connection.setRequestProperty(integrityCheck.getHeaderName(), integrityCheck.getNonce()+";"+checkSum);
				}
			} else {
				try {
					if (params.size() > 0) {
						postBody = encodeParams(params);
					}
				} catch (UnsupportedEncodingException uetoken) {
					KonyApplication.getLogger().log(0,
							"ServiceInvokerURLConn", "" + uetoken.getMessage());
					KonyApplication.getLogger().log(2,
							"ServiceInvokerURLConn",
							Log.getStackTraceString(uetoken));
					this.errorCode = 1012;
					this.errorMessage = "Request Failed";
					return;
				}

				// post content
				postBytes = LuaValues.toBytes(postBody);
				// An empty or missing body is signed with the empty-body marker; otherwise the hex
				// digest of the exact bytes to be written is signed. The header value is the
				// nonce, a semicolon, then the signature.
				if (integrityCheck != null) {
					String checkSum = null;
					checkSum = IntegrityValidator.getEmptyBodyMarker();
					int contentLength = postBytes != null ? postBytes.length : 0;
					if (contentLength != 0)
					{
						checkSum = integrityCheck.digestHex(postBytes);
					}
					KonyApplication.getLogger().log(0,
							"ServiceInvokerURLConn", "Post contentLength = " + contentLength);

					String signature = integrityCheck.createRequestValidationFor(checkSum);
					connection.setRequestProperty(integrityCheck.getHeaderName(), integrityCheck.getNonce()+";"+signature);
					KonyApplication.getLogger().log(0,
							"ServiceInvokerURLConn", "req checksum = " + signature);
				}
			}
			if (EventListener.isActive()) {
				EventListener.dispatchHashEvent(fullUrl, null, serviceId);
			}
		} else {
			// For HTTP Basic Authentication : Characters after ://
			// and before : (username) and after : (password)
			Pattern http = Pattern
					.compile("(http|https)://(\\S+):(\\S+)@(\\S+)?");
			Matcher m = http.matcher(fullUrl);
			if (m.matches()) {
				String loginUserStr = m.group(2) + ":" + m.group(3);

				String b64 = Base64.encodeToString(
						loginUserStr.getBytes(),
						Base64.NO_WRAP);
				connection.setRequestProperty("Authorization", "Basic "
						+ b64);
			}
			if (EventListener.isActive()) {
				EventListener.dispatchHashEvent(fullUrl, null, serviceId);
			}
			if (integrityCheck != null) {
				String checkSum = integrityCheck.createRequestValidationFor(IntegrityValidator.getEmptyBodyMarker());
				connection.setRequestProperty(integrityCheck.getHeaderName(), integrityCheck.getNonce()+";"+checkSum);
			}

			try {
				// Makes a conditional GET. It copies the cached ETag into If-None-Match and the
				// first Last-Modified value into If-Modified-Since, so an unchanged resource can
				// come back as 304 and be served from the cache.
				if (cacheAllowed && responseCache != null) {
					HttpResponseCache installedCache = HttpResponseCache.getInstalled();
					if (installedCache != null) {
						// add if-none match header and if modified
						cachedResponse = installedCache.get(uri,"GET", new HashMap<String, List<String>>());
						if (cachedResponse != null) {
							Map<String, List<String>> cacheHeader = cachedResponse.getHeaders();
							List<String> etagkey = cacheHeader.get("ETag");
							String etag = null;
							if (etagkey != null) {
								etag = etagkey.get(0);
							}
							if (etag != null) {
								connection.addRequestProperty("If-None-Match", etag);
							}

							if (cacheHeader.containsKey("Last-Modified")
									&& cacheHeader.get("Last-Modified") != null
									&& !(cacheHeader.get("Last-Modified").isEmpty())) {
								String date = cacheHeader.get("Last-Modified").get(0);
								if (date != null) {
									connection.addRequestProperty("If-Modified-Since", date);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				KonyApplication
						.getLogger()
						.log(0,
								"ServiceInvokerURLConn",
								String.format(
										"Cannot read from cache.", url));
			}
		}
		
		OutputStream os = null;

		try {
			if (requestMethod == 1) {
				// Pinning is checked after the handshake and before any body is written; a pinning
				// failure is caught by the generic handler below and recorded as 1000.
				connection.connect();
				applySslPinning();

			} else {
				connection.connect();
				applySslPinning();
				os = connection.getOutputStream();
				if (multipart) {
					// Write the multipart entity of content
					if (entity != null) {
						entity.writeTo(os);
					} else {
						KonyApplication
								.getLogger()
								.log(0,
										"ServiceInvokerURLConn",
										"MultipartEntitiy is null !! ");
					}
				} else {
					if (postBytes != null) {
						// Post content in body
						os.write(postBytes);
					}
				}
				os.flush();
				LuaValues.closeQuietly(os);
			}

			// The status and response stream are captured here so that processResponse can read
			// the body later without reconnecting.
			this.status = connection.getResponseCode();
			responseStream = getResponseStream();
		} catch (SocketTimeoutException se) {
			KonyApplication
					.getLogger()
					.log(0,
							"ServiceInvokerURLConn",
							"SocketTimeoutException = " + se.getMessage());
			KonyApplication.getLogger().log(2,
					"ServiceInvokerURLConn", Log.getStackTraceString(se));
			this.errorCode = 1015;
			this.errorMessage = "Cannot find host";
		} catch (UnknownHostException uhe) {
			KonyApplication.getLogger().log(0,
					"ServiceInvokerURLConn", "" + uhe.getMessage());
			this.errorCode = 1016;
			this.errorMessage = "Cannot connect to host";

		} catch (IOException ioe) {
			KonyApplication.getLogger().log(0,
					"ServiceInvokerURLConn", "" + ioe.getMessage());
			KonyApplication.getLogger().log(2,
					"ServiceInvokerURLConn", Log.getStackTraceString(ioe));
			this.errorCode = 1000;
			this.errorMessage = "Unknown Error while connecting";
		} catch (Exception is) {
			KonyApplication.getLogger().log(0,
					"ServiceInvokerURLConn", "" + is.getMessage());
			KonyApplication.getLogger().log(2,
					"ServiceInvokerURLConn", Log.getStackTraceString(is));
			this.errorCode = 1000;
			this.errorMessage = "Unknown Error while connecting";
		} finally {
			LuaValues.closeQuietly(os);
		}
	}

	/**
	 * Needs execute to have run first. It throws ServiceException for recorded errors, unreadable
	 * bodies and unsuccessful statuses that are not followed redirects. It returns a two-element
	 * array of payload and result map; the map is built only when the body is non-null or
	 * integrity validation runs.
	 */
	public static Object[] processResponse(UrlServiceInvoker serviceInvoker)
			throws ServiceException {

		ServiceException ex = null;
		if (serviceInvoker.connection == null
				|| serviceInvoker.errorCode != -1) {
			ex = new ServiceException(serviceInvoker.getStatusCode(),
					serviceInvoker.getErrorMessage());
			ex.setData(serviceInvoker.getBuildResultMap());
			throw ex;
		}

		Object object = null;
		byte[] responseBytes = null;

		try {
			// Any failure while reading the body is recorded as 1011 "Network error"; the stream
			// is closed whether reading succeeds or not.
			responseBytes = IntegrityValidator.readAll(serviceInvoker.responseStream);
		} catch (Exception e) {
			KonyApplication.getLogger().log(0,
					"ServiceInvokerURLConn", "" + e.getMessage());
			serviceInvoker.errorCode = 1011;
			serviceInvoker.errorMessage = "Network error";

			ex = new ServiceException(serviceInvoker.getStatusCode(),
					serviceInvoker.getErrorMessage());
			ex.setData(serviceInvoker.getBuildResultMap());
			throw ex;
		} finally {
			LuaValues.closeQuietly(serviceInvoker.responseStream);
		}
		if (responseBytes != null) {
			// responseType 1 keeps the raw bytes; any other value decodes them into a String using
			// the platform default charset.
			object = (serviceInvoker.responseType == 1) ? 
					responseBytes : new String(responseBytes);
		}

		HashMap<String, Object> result = null;

		if (serviceInvoker.isSuccess()) {
			if (object != null) {
				result = serviceInvoker.getBuildResultMap();
			}
			if (object != null) {
				Map<String, List<String>> headerList = serviceInvoker.connection.getHeaderFields();
				if (headerList != null) {
					Set<String> headerSet = headerList.keySet();
					int sz = headerSet.size();
					// Logs headers by index, up to the number of distinct header names, skipping
					// indexes whose value or looked-up value is null.
					for (int j = 0; j < sz; j++) {
						if (serviceInvoker.connection.getHeaderField(j) != null
								&& serviceInvoker.connection
										.getHeaderField(serviceInvoker.connection
												.getHeaderField(j)) != null) {
							KonyApplication
									.getLogger()
									.log(0,
											"ServiceInvokerURLConn",
											"Response Header - Name  = "
													+ serviceInvoker.connection
															.getHeaderField(j)
													+ " Value = "
													+ serviceInvoker.connection
															.getHeaderField(serviceInvoker.connection
																	.getHeaderField(j)));
						}
					}
				}
			}
			// Runs only when an integrity validator survived configureConnection and asks for
			// response checks. Raw data responses check only the nonce header; other responses
			// check the header against the body bytes.
			if (serviceInvoker.integrityCheck != null && serviceInvoker.integrityCheck.isValidateResp()) {
				String resType = UrlConnHttpRequest.detectResponseType(serviceInvoker.connection);
				if (resType == "rawdata") {
					KonyApplication.getLogger().log(0,
							"ServiceInvokerURLConn",
							"HTTP_RESPONSE_TYPE_RAWDATA case");
					String checksum = serviceInvoker.getResponseHeader(serviceInvoker.integrityCheck.getHeaderName());
					serviceInvoker.integrityCheck.validateResponseNonce(checksum);
				} else {
					String checksum = serviceInvoker.getResponseHeader(serviceInvoker.integrityCheck.getHeaderName());
					if (responseBytes != null)
						KonyApplication
								.getLogger()
								.log(0,
										"ServiceInvokerURLConn",
										"response contentLength = "
												+ responseBytes.length);
					else
						KonyApplication.getLogger().log(0,
								"ServiceInvokerURLConn",
								"response is Empty ");

					if (checksum != null)
						KonyApplication.getLogger().log(0,
								"ServiceInvokerURLConn",
								"Checksum Byte array Length = "
										+ checksum.length());
					else
						KonyApplication.getLogger().log(0,
								"ServiceInvokerURLConn",
								"response Checksum is Empty ");
					
					serviceInvoker.integrityCheck.validateResponseBody(checksum, responseBytes);
				}
				result = serviceInvoker.getBuildResultMap();
			}
		} else {
			// A 302 is always followed, while 301 and 307 are followed only when redirectPermanent
			// is set.
			if (serviceInvoker.connection != null
					&& (((serviceInvoker.status == HttpURLConnection.HTTP_MOVED_TEMP) || (serviceInvoker.redirectPermanent && ((serviceInvoker.status == HttpURLConnection.HTTP_MOVED_PERM) || (serviceInvoker.status == 307)))))) {
				String redirectUrl = serviceInvoker.connection.getHeaderField("Location");
				String rlurl = serviceInvoker.connection.getHeaderField("location");

				redirectUrl = (redirectUrl == null) ? rlurl
						: redirectUrl;

				KonyApplication.getLogger().log(0,                 				
						"ServiceInvokerURLConn",
						"Redirection Location = " + redirectUrl);

				try {
					new URL(redirectUrl);
				} catch (MalformedURLException e) {
					String path = serviceInvoker.targetUrl.getPath();

					if (!path.equals("")) {
						int ind = serviceInvoker.url.indexOf(path,
								serviceInvoker.url.indexOf("://") + 3);
						redirectUrl = serviceInvoker.url.substring(0, ind)
								+ redirectUrl;

					} else {
						redirectUrl = serviceInvoker.url + redirectUrl;
					}
				}

				// The new invoker copies only the redirect flags, response type and method;
				// headers, parameters and options start empty.
				UrlServiceInvoker serviceInvokerRedirect = new UrlServiceInvoker(
						redirectUrl);
				serviceInvokerRedirect
						.setFollowRedirects(serviceInvoker.followRedirects);
				serviceInvokerRedirect
						.setResponseType(serviceInvoker.responseType);
				serviceInvokerRedirect
						.setRedirectPermanent(serviceInvoker.redirectPermanent);
				serviceInvokerRedirect
						.setRequestMethod(serviceInvoker.requestMethod);
				LuaValues.closeQuietly(serviceInvoker.responseStream);
				serviceInvokerRedirect.execute();
				// Recurses, so a chain of redirects is followed one invoker per hop until a
				// non-redirect response returns or throws.
				Object[] respose = processResponse(serviceInvokerRedirect);
				object = respose[0];
				result = (HashMap<String, Object>) respose[1];

			} else {
				if ((serviceInvoker.integrityCheck != null)
						&& (serviceInvoker.integrityCheck.isValidateResp())) {
					// Validate body hash
					String resType = UrlConnHttpRequest.detectResponseType(serviceInvoker.connection);
					// Failed responses outside 300-309 are still validated when response checks
					// are on, so the integrity status ends up in the exception's data.
					if ((serviceInvoker.status < 300) || (serviceInvoker.status > 309)) {
						String checksum = serviceInvoker.getResponseHeader(serviceInvoker.integrityCheck.getHeaderName());
						if (resType == "rawdata") {
							KonyApplication.getLogger().log(0,
									"ServiceInvokerURLConn",
									"Service failure HTTP_RESPONSE_TYPE_RAWDATA case");

							serviceInvoker.integrityCheck.validateResponseNonce(checksum);
						} else {

							if (responseBytes != null)
								KonyApplication.getLogger().log(0,
										"ServiceInvokerURLConn",
										"response contentLength = "
												+ responseBytes.length);
							else
								KonyApplication.getLogger().log(0,
										"ServiceInvokerURLConn",
										"response is Empty ");

							if (checksum != null)
								KonyApplication
										.getLogger()
										.log(0,
												"ServiceInvokerURLConn",
												"Checksum Byte array Length = "
														+ checksum.length());
							else
								KonyApplication.getLogger().log(0,
										"ServiceInvokerURLConn",
										"response Checksum is Empty ");
							
							// Normal error, validate HC to build safe error
							// message.
							serviceInvoker.integrityCheck.validateResponseBody(checksum, responseBytes);
						}
					}
				}
				LuaValues.closeQuietly(serviceInvoker.responseStream);
				ex = new ServiceException(serviceInvoker.getStatusCode(),
						serviceInvoker.getErrorMessage());
				ex.setData(serviceInvoker.getBuildResultMap());
				throw ex;
			}
		}
		return new Object[] { object, result };
	}

	@Override
	public final void onDisconnected() {
		this.abort();
	}

	@Override
	public final void onConnected() {

	}

	/**
	 * The responsecode entry is the HTTP code as a Double. When the code is -1, or there is no
	 * connection or stream, it is getStatusCode instead, which may also overwrite errorMessage.
	 * The headers and integrityStatus entries are added only when there is a connection or a
	 * validator.
	 */
	private HashMap<String, Object> getBuildResultMap() {
		HashMap<String, Object> result = new HashMap<String, Object>();
		String cookieStr = null;

		if (this.connection != null) {
			CookieStore stores = CookieJar.getStore(url);
			stores.getCookies();
		}
		result.put("cookies", cookieStr);

		Double responseCode = null;
		if (this.connection != null && this.responseStream != null) {
			int answer = getResponseCode();
			if (answer != -1) {
				responseCode = new Double(answer);
			} else {
				// get status code if response code is -1.
				responseCode = new Double(getStatusCode());
			}
		} else {

			// get status code if response code is -1.
			responseCode = new Double(getStatusCode());
		}
		result.put("responsecode", responseCode);
		result.put("url", url);
		if (this.connection != null) {
			result.put("headers", getResponseHeaders());
		}

		if (integrityCheck != null) {
			result.put("integrityStatus", integrityCheck.getResult());
		}
		return result;
	}

	private HashMap<Object, Object> getResponseHeaders() {
		if (this.connection != null) {
			Map<String, List<String>> headerList = this.connection
					.getHeaderFields();
			if (headerList != null) {
				Set<String> headerSet = headerList.keySet();

				HashMap<Object, Object> headers = new HashMap<Object, Object>();
				// Keys are read from the set of header names. Null keys
				// are skipped, and each value is the last one returned for that name.
				for (String key : headerSet) {
					String value = this.connection.getHeaderField(key);

					if (key != null) {
						headers.put(key, value);
					}
				}
				return headers;
			}
		}
		return null;
	}

	/**
	 * Expects a connection to exist; it is only called from processResponse after the null check
	 * there.
	 */
	private String getResponseHeader(String headerName) {
		return this.connection.getHeaderField(headerName);

	}
	
	// AbortTask marks the request aborted once it has disconnected it.
	static boolean setAborted(UrlServiceInvoker invoker, boolean aborted) {
		invoker.aborted = aborted;
		return aborted;
	}

	/**
	 * Disconnects right away on the calling thread, without setting aborted or closing the
	 * response stream as abort does.
	 */
	public final void disconnect() {
		if (this.connection != null) {
			this.connection.disconnect();
		}
	}

	@Override
	public final InputStream getErrorStream() {
		return this.connection != null ? this.connection.getErrorStream() : null;
	}

	@Override
	public final InputStream getInputStream() {
		return getResultStream();
	}

	@Override
	public final void setHeader(String headerName, String value) {
		addHeader(headerName, value);
	}

	@Override
	public final void setRequestHeaders(Hashtable<Object, Object> preHeaders) {
		if (preHeaders != null) {
			for (Map.Entry<Object, Object> header : preHeaders.entrySet()) {
				addHeader(header.getKey().toString(), header.getValue().toString());
			}
		}
	}

	@Override
	public final void setProperty(Object key, Object value) {
		// Writes into the current option table, so a later setOptions call discards this entry.
		this.options.put(key, value);
	}

	@Override
	public final void connect() {
		execute();
	}

	// The timeout option is in seconds; configureConnection applies it to connect and read alike.
	@Override
	public final void setConnectTimeout(int sto) {
		// For example, 30000 ms is stored as 30.0; whichever of the two timeout setters runs last
		// decides both timeouts.
		this.options.put("timeout", Double.valueOf(sto / 1000.0));
	}

	@Override
	public final void setReadTimeout(int timeOut) {
		this.options.put("timeout", Double.valueOf(timeOut / 1000.0));
	}

	// The request always reads its response and writes a body for methods other than GET.
	@Override
	public final void setDoInput(boolean doInput) {
	}

	@Override
	public final void setDoOutput(boolean doOutput) {
	}

	public final boolean isAborted()
	{
		return this.aborted;
	}
	
	/**
	 * Checks only HTTPS connections, and only when pinning is enabled globally; the verification
	 * runs after connect.
	 */
	public final void applySslPinning() throws Exception {
		
		if ((connection instanceof HttpsURLConnection) && PublicKeyPinningManager.isPinningEnabled()) {
			PublicKeyPinningManager keyPinManager = new PublicKeyPinningManager();
			keyPinManager.verifyConnection((HttpsURLConnection) connection);
			
		}
	}
}
