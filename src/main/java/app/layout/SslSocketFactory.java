/*
 * Builds TLS sockets for the Apache HTTP client, with trust decided by a static mode read from the
 * application properties. loadConfig must set trustMode before getSocketFactory chooses between
 * DelegatingSocketFactory (mode 0) and this class. It must also run before the first socket,
 * because createSslContext caches trust managers in a static field. Each layered socket gets a new
 * SSLContext built from those trust managers and any client key managers loaded from a PKCS#12
 * certificate. The socket then has its protocols configured, tries SNI and handshakes, and its
 * host name is checked unless the mode allows all.
 */
package app.layout;

import android.os.Build;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.net.KonyAllowAllTrustManager;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.params.HttpParams;

/**
 * @exclude
 * Creates SSLSockets that perform X.509 certificate validation.
 */
public final class SslSocketFactory implements LayeredSocketFactory, SocketFactory
{
	
	/**
	 * Numeric trust modes held in trustMode. loadConfig maps the NetworkTrustConfig values None,
	 * Allow Bundled, All and Allow Pinned to 0 through 3, in that order.
	 */
	private static int modeReserved = 0;
	private static int modeBundled = 1;
	private static int modeAllowAll = 2;
	private static int modePinned = 3;
	
	/**
	 * Shared by all instances and 0 until loadConfig reads a recognised value. getSocketFactory
	 * compares it against the literal 0, not against modeReserved.
	 */
	private static int trustMode;
	
	private static String TAG = "KonySSLSocketFactory"; 
	
	
	/**
	 * Hostname Verifier
	 */
	private static final HostnameVerifier hostnameVerifier = new StrictHostnameVerifier();
	/**
	 * Read at each layered connection and changed by setHostnameVerification. It is
	 * package-private, so other classes in the package can read or set it.
	 */
	static boolean verifyHostname = true;
	/**
	 * Cached by createSslContext on its first non-null result. Nothing in this class clears it, so
	 * a later trustMode change does not replace an array already built.
	 */
	private static TrustManager[] trustManagers;
	/**
	 * Client key managers set by loadClientCertificate and cleared by resetKeyManagers. Null means
	 * contexts are built without a client certificate.
	 */
	static KeyManager[] keyManagers = null;
	
	static{
		trustMode = 0;
	}
	
	/**
	 * Reads NetworkTrustConfig from application.properties. For app type 3 the stream from
	 * AppState is tried first, and tablet builds of universal apps read the tab/ copy. A missing
	 * or unrecognised value leaves trustMode unchanged, and the stream is closed even when loading
	 * throws.
	 */
	public static void loadConfig() throws IOException {
		Properties properties = new Properties();
		InputStream inputStream = null;
		
		try {
			int appType = KonyMain.getAppType();
			if (appType == 3) {
				inputStream = com.solvavo.android.AppState.openPropertiesStream();
			}
			if(inputStream == null) {
				if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
					inputStream = KonyApplication.getAppContext().getAssets().open("tab/application.properties");
				} else {
					inputStream = KonyApplication.getAppContext().getAssets().open("application.properties");
				}
			}
			properties.load(inputStream);
			
			String mode = properties.getProperty("NetworkTrustConfig");
			if (mode != null) {
				mode = mode.trim();
				// Matching is exact and case-sensitive after trimming, so for example "allow
				// bundled" keeps the previous mode.
				switch (mode) {
				case "None":
					trustMode = modeReserved;
					break;
				case "Allow Bundled":
					trustMode = modeBundled;
					break;
				case "All":
					trustMode = modeAllowAll;
					break;
				case "Allow Pinned":
					trustMode = modePinned;
				}
			}
			
		} finally {
			LuaValues.closeQuietly(inputStream);
		}
		
	}

	/**
	 * Creates a new TLS context on every call. Pinned mode passes null trust managers so the
	 * platform defaults apply; other modes use the cached array, which may itself be null. Any
	 * failure is rethrown as an IOException carrying only the message.
	 */
	private static SSLContext createSslContext() throws IOException {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			TrustManager[] trustManagerList = null;
			if(trustMode == modePinned) {
				/*Pinned mode leaves the platform's default trust managers in place*/
				trustManagerList = null;
			} else {
				if (trustManagers == null) {
					trustManagers = createTrustManagers();
				}
				trustManagerList = trustManagers;
			}
			// A null SecureRandom lets the provider pick its default source. keyManagers is read
			// here, so a certificate loaded later only affects contexts created afterwards.
			sslContext.init(keyManagers, trustManagerList, null);
			return sslContext;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}


	/**
	 * Gets the X.509 trust managers used to validate certificates.
	 */
	private static TrustManager[] createTrustManagers() {
		// Bundled mode trusts certificates from the assets certs folder. On API 11 and above, a
		// platform TrustManagerFactory is initialised with that key store. Below that,
		// KeyStoreTrustManager is used, which adds chain reordering and a bundled-certificate
		// fallback.
		if(trustMode == modeBundled) {
			if ( KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB ) {
				String defaultTmAlg = TrustManagerFactory
						.getDefaultAlgorithm();
				try {
					TrustManagerFactory tmFactory = TrustManagerFactory
							.getInstance(defaultTmAlg);
					tmFactory.init(loadKeyStore());
					return tmFactory.getTrustManagers();
				} catch (NoSuchAlgorithmException e) {
					// Returning null here is not cached by createSslContext, so the next context
					// tries to build the managers again.
					KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
					return null;
				} catch (KeyStoreException e) {
					KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
					return null;
				}
			} else {
				X509TrustManager trustStore = null;
				try {
					trustStore = new KeyStoreTrustManager(loadKeyStore());
				} catch (NoSuchAlgorithmException e) {
					KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
				} catch (KeyStoreException e) {
					KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
				}
				// If construction threw, the returned array holds a single null element.
				return new TrustManager[] { trustStore };
			}
		} else if(trustMode == modeAllowAll) {
			return new TrustManager[]{KonyAllowAllTrustManager.getInstance()};
		}
		// Reserved mode, pinned mode and any other value give null, so the context uses the
		// platform default trust managers.
		return null;
	}

	/**
	 * Returns an unconnected SSL socket on API levels below 14; on later
	 * levels returns <code>null</code>.
	 */
	@Override
	public Socket createSocket() throws IOException {
		// Below API 14, the unconnected socket comes from a fresh context and gets the same
		// protocol setup as layered sockets.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			SSLContext sslContext = createSslContext();
			SSLSocketFactory sslFactory = sslContext.getSocketFactory();
			Socket s = sslFactory.createSocket();
			s = configureProtocols(s);
			return s;
		}
		return null;
	}

	/**
	 * Leaves null and non-SSL sockets untouched. Below API 21 it enables every protocol and cipher
	 * suite the socket supports. From API 21 on, it keeps the enabled defaults and only reads them
	 * for logging.
	 */
	private static Socket configureProtocols(Socket s) {
		if (s == null || !(s instanceof SSLSocket)) {
			return s;
		}
		
		String[] supportedProtocols = null;
		String[] supportedCipherSuites = null;
		
		SSLSocket ss = (SSLSocket)s;
		
		if(KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP) {
			supportedProtocols = ss.getSupportedProtocols();
			supportedCipherSuites = ss.getSupportedCipherSuites();
			
			if(supportedProtocols != null) {
				ss.setEnabledProtocols(supportedProtocols);	
			}			
			if(supportedCipherSuites != null) {
				ss.setEnabledCipherSuites(supportedCipherSuites);
			}
		} else {
			supportedProtocols = ss.getEnabledProtocols();
			supportedCipherSuites = ss.getEnabledCipherSuites();
		}
		KonyApplication.getLogger().log(0, TAG, "Supported Protocols: ");
		for (String protocol : supportedProtocols) {
			KonyApplication.getLogger().log(0, TAG, "" + protocol);
		}
	    
	    KonyApplication.getLogger().log(0, TAG, "Supported CipherSuites:");
	    for (String cipherSuite : supportedCipherSuites) {
	    	KonyApplication.getLogger().log(0, TAG, "" + cipherSuite);
	    }
	    
	    return ss;
	}
	
	/**
	 * Layers an SSL socket over {@code socket}, performs the handshake and
	 * verifies the host name of the peer.
	 */
	@Override
	public Socket createSocket(final Socket socket, final String host, final int port,
			final boolean autoClose) throws IOException, UnknownHostException {
		// Looks up hostName on InetAddress below API 24 and on the nested InetAddressHolder class
		// from API 24. It then sets that field on the socket's InetAddress; any exception is
		// swallowed and layering continues.
		try{
			Class cls;
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
			{	
				cls = InetAddress.class;
			}
			else
			{	
				cls = Class.forName("java.net.InetAddress$InetAddressHolder");
			}	
			Field field = cls.getDeclaredField("hostName");
			field.setAccessible(true);
			field.set(socket.getInetAddress(), host);
		} catch (Exception e)
		{}
		SSLContext sslContext = createSslContext();
		SSLSocketFactory sslFactory = sslContext.getSocketFactory();
		// The SSL socket is layered over the already connected plain socket. autoClose decides
		// whether closing the SSL socket also closes that plain socket.
		Socket ssl = sslFactory.createSocket(socket, host, port, autoClose);
		ssl = configureProtocols(ssl);
		if(ssl instanceof SSLSocket) {
			KonyApplication.getLogger().log(0, TAG, "Checking if SNI is supported on this device with API level " + Build.VERSION.SDK_INT);
			//Enable SNI through reflection where the socket offers setHostname
			try {
				// SSLSocket itself declares no setHostname, so the method is looked up on the
				// runtime class. When it is absent, the exception is logged and the connection
				// proceeds without SNI.
				Method method = ssl.getClass().getMethod("setHostname", new Class[]{String.class});
				method.invoke( ssl, (Object)host);
				KonyApplication.getLogger().log(0, TAG, "Added SNI Support");
			} catch( Exception e ) {
				KonyApplication.getLogger().log(0, TAG, "SNI Support not available on this device");
			}
			SSLSocket konySSLSocket = (SSLSocket)ssl;
			// The handshake runs here rather than on first I/O, so the session and its peer
			// certificates exist for the host name check before the socket is returned.
			konySSLSocket.startHandshake();
			SSLSession session = konySSLSocket.getSession();
			if (session == null) {
				throw new SSLException("Cannot verify SSL socket without session");
			}
	
			// The check is skipped in allow-all mode or when verifyHostname is false. A failed
			// check throws only if a real cipher suite was negotiated. When the session reports
			// SSL_NULL_WITH_NULL_NULL, the JSSE name for no negotiated suite, the failure is only
			// logged and the socket is returned.
			if (trustMode != modeAllowAll && verifyHostname && !hostnameVerifier.verify(host, session)) {
				String cipher_suite = session.getCipherSuite();
				if (cipher_suite.compareTo("SSL_NULL_WITH_NULL_NULL") != 0) {
					
					KonyApplication.getLogger().log(0, TAG, "Connection is using SSL/TLS protocol: "+session.getProtocol()+ " using cipher suit: "+session.getCipherSuite());
					
					throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
				} else {
					KonyApplication.getLogger().log(0, TAG, "Cannot verify hostname: " + host);
				}
			}
			
			KonyApplication.getLogger().log(0, TAG, "Connection is using SSL/TLS protocol: "+session.getProtocol()+ " connected to host: "+session.getPeerHost()+ " using cipher suit: "+session.getCipherSuite());
		} else {
			KonyApplication.getLogger().log(0, TAG, "Socket created is not instance of SSLSocket on this device with API level " + Build.VERSION.SDK_INT);
		}
		return ssl;
	}

	/**
	 * Turns host name verification on or off. Enabled by default.
	 */
	public static void setHostnameVerification(Object[] args) 
	{
		// Only a Boolean first argument is applied; null, empty or other arguments leave the flag
		// unchanged. HttpRequestTask and ConnectionPool are reset only when the flag is assigned.
		if (args != null && args.length > 0 && args[0] instanceof Boolean) {
			verifyHostname = (Boolean)args[0];		
			HttpRequestTask.reset();
			ConnectionPool.reset();
		}
	}
	
	/**
	 * Returns a {@link KeyStore} holding the certificates bundled in the
	 * "certs" assets folder.
	 */
	private static KeyStore loadKeyStore() {
		// Starts from an empty key store of the platform default type and adds each file in certs
		// (tab/certs for tablet universal builds). Entries are named ca0, ca1 and so on, in
		// listing order. Any exception stops the loop and is logged; the store is returned with
		// the entries added so far, or null if creating it failed.
		KeyStore trustStore = null;
		try {
	
			trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			String cert_dir = "";
			if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
				cert_dir = "tab/";
			}
			String[] certPaths = KonyMain.getAppContext().getAssets().list(cert_dir+"certs");
			for (int i = 0; i < certPaths.length; i++) {
				// list returns bare file names, so the certs/ folder and tablet prefix are added
				// back before opening.
				String cert = "certs/" + certPaths[i];
				InputStream caInput = new BufferedInputStream(KonyMain
						.getAppContext().getAssets().open(cert_dir+cert));
				Certificate ca = null;
				try {
					ca = cf.generateCertificate(caInput);
				} finally {
					caInput.close();
				}
				trustStore.setCertificateEntry("ca" + i, ca);
			}
		} catch (CertificateException e) {
			KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
		} catch (IOException e) {
			KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
		} catch (KeyStoreException e) {
			KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
		}
		return trustStore;
	}

	/**
	 * An X.509 trust manager implementation backed by a local {@link KeyStore}
	 * that contains the bundled certificates.
	 */
	private static final class KeyStoreTrustManager implements X509TrustManager {

		private final KeyStore keyStore;
		/**
		 * Platform X509 trust managers initialised from the bundled key store; checkServerTrusted
		 * runs each of them first.
		 */
		private final TrustManager delegate[];

		public KeyStoreTrustManager(KeyStore trustStore)
				throws NoSuchAlgorithmException, KeyStoreException {
			keyStore = trustStore;
			final TrustManagerFactory tmFactory = TrustManagerFactory
					.getInstance("X509");
			tmFactory.init(keyStore);
			delegate = tmFactory.getTrustManagers();
		}

		@Override
		public void checkClientTrusted(X509Certificate[] cert, String lAuthType)
				throws CertificateException {
			
		}

		@Override
		public void checkServerTrusted(X509Certificate[] cert, final String authType)
				throws CertificateException {
			// If any delegate rejects the chain, the chain is rebuilt in leaf-to-root order and
			// checked again. If that still fails, it is accepted only when a certificate in it is
			// in the bundled store and the signatures below that certificate verify.
			try {
				for (final TrustManager lDelegate : delegate) {
					((X509TrustManager) lDelegate).checkServerTrusted(cert, authType);
				}

			} catch (CertificateException e) {
					//Rebuild the chain starting from its top certificate and check it again
					try {
			            X509Certificate[] ckChain = cert;
			            X509Certificate[] modifiedCert = new X509Certificate[ckChain.length];
			            
			            // The first pass finds the top of the chain: the first certificate whose
			            // issuer matches no subject in the chain, or that matches only itself. For
			            // example, the chain [intermediate, leaf, root] gives root as top.
			            List<X509Certificate> list = Arrays.asList(ckChain);
			            X509Certificate topCert = null;
			            int i = ckChain.length - 1;
			            for (X509Certificate x509Cert : list) {
			                Principal issuerDN = x509Cert.getIssuerDN();
			                X509Certificate matchedCert = null;
			                for (X509Certificate certificate : list) {
			                    Principal subjectDN = certificate.getSubjectDN();
			                    if (subjectDN.equals(issuerDN)) {
			                        matchedCert = certificate;
			                        break;
			                    }
			                }
			                if (matchedCert == null || matchedCert.equals(x509Cert)) {
			                    topCert = x509Cert;
			                    break;
			                }
			            }
			            
			            // The top goes in the last slot; then the certificate it issued fills the
			            // slot before, walking down toward the leaf. Tracing [intermediate, leaf,
			            // root]: root goes to slot 2, intermediate to 1 and leaf to 0, giving
			            // [leaf, intermediate, root]. Slots that are not reached stay null.
			            modifiedCert[i] = topCert;
			            while(true) {
			            	X509Certificate issuedCert = null;
			            	Iterator<X509Certificate> iter = list.iterator();
			            	while(iter.hasNext()) {
			            		X509Certificate nextCert = iter.next();
			            		Principal issuerDN = topCert.getSubjectDN();
			            		if(nextCert.getIssuerDN().equals(issuerDN) && !nextCert.equals(topCert) ) {
			            			issuedCert = nextCert;
			            			break;
			            		}
			            	}
			            	topCert = issuedCert;
			            	if(topCert == null || i <= 0) {
			            		break;
			            	}
			            	--i;
			            	modifiedCert[i] = topCert;
			            }
					
			            // Only a reordered chain is rechecked, through a recursive call that
			            // starts again with the delegates. An unchanged order falls through to the
			            // key store check, which ends the recursion.
			            if(!Arrays.equals(cert, modifiedCert)){
			            	checkServerTrusted(modifiedCert, authType);
			            	return;
			            }
					
			            //A chain whose signatures lead to a certificate in the bundled key store is trusted
			            for (int j = 0; j < cert.length; j++) {
			            	X509Certificate certificate = modifiedCert[j];
			            	// isSelfSigned is true when getCertificateAlias finds this certificate
			            	// in the bundled store. On a hit at index j, each certificate below j
			            	// is verified with the next one's public key; for example, j = 2
			            	// checks 0 against 1 and 1 against 2.
			            	boolean isSelfSigned = keyStore.getCertificateAlias(certificate)!=null?true:false;
			            	if (isSelfSigned) {
			            		for (int k = 0; k < j; k++) {
			            			modifiedCert[k].verify(modifiedCert[k + 1].getPublicKey());
			            		}
			            		return;
			            	}
			            }
			            throw e;
			        } catch (Exception ex) {
			        	// Any failure in the rebuild, including a null slot, a failed verify or a
			        	// rejected recursive check, is logged, and the original
			        	// CertificateException is rethrown.
			        	KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(ex));
		            	throw e;
			        }
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
	
	
	/** 
	 * Resets the keyManagers.
	 */
	public synchronized static void resetKeyManagers() {
		// Only contexts created after this call lose the client certificate; sockets already
		// layered keep the context they were built with.
		keyManagers = null;
	}	

	/**
	 * Loads client certificate using P12 contents and password
	 * 
	 * @param args	Lua table containing 'cert' (ImageData or Base64, P12 file contents) 
	 * 				and 'pass' (String, password) keys.
	 * @return 	<code>true</code>, if the client certificate is loaded successfully; 
	 * 			<code>false</code> otherwise.
	 */
	public synchronized static boolean loadClientCertificate(Object args) {
		boolean isSuccess = false;
		InputStream certInput = null;
		try {
			
			// A non-LuaTable argument throws ClassCastException, which is not among the caught
			// types. pass must be a String, and cert must be ImageData or a Base64 String;
			// otherwise a LuaError is thrown after logging.
			LuaTable params = (LuaTable) args;
			Object cert = params.map.get("cert");
			Object pass = params.map.get("pass");
			
			String password;
			if(pass instanceof String) 
				password = String.valueOf(pass);
			else {
				KonyApplication.getLogger().log(0, TAG, "Invalid argument type pass for kony.net.loadClientCertificate()");
				throw new LuaError(100, "Error", "Invalid type of arguments for kony.net.loadClientCertificate() method");
			}
			if(cert instanceof ImageData)
				certInput = ((ImageData)cert).getInputStream();
			else if(cert instanceof String){
				byte[] decodedCert = Base64Codec.decode((String)cert);
				certInput = new ByteArrayInputStream(decodedCert);
			}
			else {
				KonyApplication.getLogger().log(0, TAG, "Invalid argument type cert for kony.net.loadClientCertificate()");
				throw new LuaError(100, "Error", "Invalid type of arguments for kony.net.loadClientCertificate() method");
			}
			
			// certInput is null here only if ImageData returned no stream. In that case false is
			// returned and keyManagers is not touched.
			if(certInput != null) {
			KeyStore clientKeyStore = KeyStore.getInstance("pkcs12");
			clientKeyStore.load(certInput, password.toCharArray());
			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagerFactory.init(clientKeyStore, password.toCharArray());
			// Any failure before this line leaves the previous key managers in place. The new ones
			// are used only by SSL contexts created after this point.
			keyManagers = keyManagerFactory.getKeyManagers();
			isSuccess = true;
			}
	
		} catch (IOException e) {
			KonyApplication.getLogger().log(0, TAG, "" + e.getMessage() );
		} catch (KeyStoreException e) {
			KonyApplication.getLogger().log(0, TAG, "" + e.getMessage() );
		} catch (NoSuchAlgorithmException e) {
			KonyApplication.getLogger().log(0, TAG, "" + e.getMessage() );
		} catch (CertificateException e) {
			KonyApplication.getLogger().log(0, TAG, "" + e.getMessage() );
		} catch (UnrecoverableKeyException e) {
			KonyApplication.getLogger().log(0, TAG, "" + e.getMessage() );
		} finally {
			LuaValues.closeQuietly(certInput);
		}
		return isSuccess;
	}

	/**
	 * Mode 0 gives a DelegatingSocketFactory, which wraps a new instance of this class; every
	 * other mode returns this class directly. trustMode is read at call time, so call this after
	 * loadConfig.
	 */
	public static SocketFactory getSocketFactory() {
		if (trustMode == 0) {
			return new DelegatingSocketFactory();
		} else {
			return new SslSocketFactory();
		}
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
			int localPort, HttpParams params) throws IOException,
			UnknownHostException, ConnectTimeoutException {
		// The socket is returned as given, without any connect call on it.
		return sock;
	}

	@Override
	public boolean isSecure(Socket sock) throws IllegalArgumentException {
		// Every socket is reported as secure, without inspecting it.
		return true;
	}

}
