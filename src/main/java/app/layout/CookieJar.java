/*
 * The network code's cookie handler: a CookieManager over the one store that all requests share,
 * set as the default handler before each request. applyCookies brings the web view's cookies for
 * a URI into that store; sync hands the store's cookies to the web view.
 */
package app.layout;

import android.webkit.CookieManager;

import com.solvavo.android.KonyApplication;

import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public final class CookieJar extends java.net.CookieManager {
    private static final CookieStore store = new java.net.CookieManager().getCookieStore();

    public CookieJar(CookieStore store, CookiePolicy policy) {
        super(store, policy);
    }

    /** The store for requests to url: one store serves every URL. */
    public static CookieStore getStore(String url) {
        return store;
    }

    public static CookieStore getCookieStore(String url) {
        return getStore(url);
    }

    /** Adds the web view's cookies for uri to the store. */
    public static void applyCookies(URI uri) {
        try {
            String cookies = CookieManager.getInstance().getCookie(uri.toString());
            if (cookies == null) {
                return;
            }
            for (String pair : cookies.split(";")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                HttpCookie cookie = new HttpCookie(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                cookie.setPath("/");
                cookie.setVersion(0);
                store.add(uri, cookie);
            }
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, "CookieJar", "applyCookies: " + e.getMessage());
        }
    }

    /** Copies every stored cookie to the web view's cookie manager and flushes it. */
    public static void sync() {
        try {
            CookieManager webCookies = CookieManager.getInstance();
            List<URI> uris = store.getURIs();
            for (URI uri : uris) {
                for (HttpCookie cookie : store.get(uri)) {
                    webCookies.setCookie(uri.toString(), cookie.getName() + "=" + cookie.getValue());
                }
            }
            webCookies.flush();
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, "CookieJar", "sync: " + e.getMessage());
        }
    }
}
