/*
 * Exercises KonyWeb on Robolectric's web view shadow by calling its WebViewClient and JavaScript
 * interfaces directly. The tests check that loaded HTML and a finished page reach the load
 * listener once, and that a certificate error cancels the load and reports failure. They also
 * check that the hybrid listener decides which URLs are overridden, and that an evaluated script's
 * result comes back through the eval interface. A last test checks that KonyHybridJSInterface
 * turns a JSON argument array into script values for a function found through the VM bridge. Rhino
 * plays the page wherever the script must actually run.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

import com.solvavo.android.KonyMain;
import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.VmBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The browser's web view: HTML content, navigation callbacks and calls from the page into the script. */
@RunWith(RobolectricTestRunner.class)
public class KonyWebTest {

    @Test
    public void htmlContentLoadsAndPageFinishedReachesListener() {
        KonyWeb web = new KonyWeb(RuntimeEnvironment.getApplication(), 0);
        final List<Boolean> results = new ArrayList<>();
        web.setLoadListener(new KonyWeb.LoadResultListener() {
            @Override
            public void onLoadResult(boolean ok, LuaTable error) {
                results.add(ok);
            }
        });
        // as in a form: the view is on screen, so its posted load runs
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(web);
        web.loadContent("<p>hello</p>");
        // Idles the main looper for 20 ms so the posted load runs before the shadow is read.
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);

        // The HTML reaches the web view unchanged, as the data of a loadDataWithBaseURL call.
        assertEquals("<p>hello</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, "file:///android_asset/web/localfiles/");
        client.onPageFinished(web, "file:///android_asset/web/localfiles/");
        // Two finishes for the same URL produce one true result, so the listener is told only
        // once.
        assertEquals(List.of(Boolean.TRUE), results);
    }

    @Test
    public void aCertificateErrorCancelsTheLoadAndReachesListener() {
        KonyWeb web = new KonyWeb(RuntimeEnvironment.getApplication(), 0);
        final List<Boolean> results = new ArrayList<>();
        web.setLoadListener(new KonyWeb.LoadResultListener() {
            @Override
            public void onLoadResult(boolean ok, LuaTable error) {
                results.add(ok);
            }
        });
        final List<String> answers = new ArrayList<>();
        // Records which answer the web view client gives to the certificate error.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        SslCertificate certificate = new SslCertificate("127.0.0.1", "test", "20200101000000Z", "20210101000000Z");
        // An expired-certificate error is passed straight to the client, with no page load
        // involved.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler,
                new SslError(SslError.SSL_EXPIRED, certificate, "https://127.0.0.1/"));

        assertEquals(List.of("cancel"), answers);
        // The client cancels and never proceeds, and the listener gets a single false result.
        assertEquals(List.of(Boolean.FALSE), results);
    }

    @Test
    public void navigationCallbackDecidesWhetherARequestStops() {
        KonyWeb web = new KonyWeb(RuntimeEnvironment.getApplication(), 0);
        final List<String> urls = new ArrayList<>();
        web.setHybridListener(new KonyWeb.HybridPageListener() {
            @Override
            public boolean handleUrl(String url) {
                urls.add(url);
                // Returning true only for URLs containing "stop" lets the test see both answers
                // pass through the client.
                return url.contains("stop");
            }

            @Override
            public void onPageFinished(String url) {
            }

            @Override
            public void onPageStarted(String url) {
            }
        });
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/stop"));
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/go"));
        // about:blank is overridden without reaching the hybrid listener, since urls ends up
        // holding only the two http URLs.
        assertTrue(client.shouldOverrideUrlLoading(web, "about:blank"));
        assertEquals(List.of("http://127.0.0.1/stop", "http://127.0.0.1/go"), urls);
    }

    @Test
    public void anEvaluatedScriptWithQuotesLinesAndPercentsReturnsItsResult() {
        KonyWeb web = new KonyWeb(RuntimeEnvironment.getApplication(), 1);
        // The eval interface is added before evaluateJs, so the page's setReturnValue call has an
        // object to reach.
        web.addEvalJsInterface();
        final List<String> results = new ArrayList<>();
        // The script holds double quotes, a newline and a percent sign, all of which must survive
        // being packed into a javascript: URL; the expected result keeps %41 as literal text.
        web.evaluateJs("var s = \"%41\";\ns + 'b'", new BrowserWidget.EvalCallback() {
            @Override
            public void onResult(String result) {
                results.add(result);
            }
        });

        // the page: runs the javascript: URL, percent-decoded as a web view does, and hands what
        // it passes to setReturnValue to the interface the web view carries
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:"));
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        Object[] call;
        try {
            org.mozilla.javascript.Scriptable scope = cx.initStandardObjects();
            cx.evaluateString(scope, "var call; var window = {evalJsInterfaceCallback: {setReturnValue:"
                    + " function (id, value) { call = [String(id), String(value)]; }}};", "page", 1, null);
            // The URL body after "javascript:" is percent-decoded with Uri.decode and run, so the
            // encoding evaluateJs applies must round-trip exactly.
            cx.evaluateString(scope, Uri.decode(url.substring("javascript:".length())), "url", 1, null);
            call = cx.getElements((org.mozilla.javascript.Scriptable) scope.get("call", scope));
        } finally {
            org.mozilla.javascript.Context.exit();
        }
        ((KonyWeb.EvalJsInterfaceCallback) shadowOf(web).getJavascriptInterface("evalJsInterfaceCallback"))
                .setReturnValue((String) call[0], (String) call[1]);
        // The id and value captured from the page, handed to the interface registered as
        // evalJsInterfaceCallback, reach the evaluateJs callback as "%41b".
        assertEquals(List.of("%41b"), results);
    }

    @Test
    public void pageCallReachesScriptFunctionWithItsArguments() {
        final List<Object[]> calls = new ArrayList<>();
        final Function onPage = new Function() {
            @Override
            public Object[] execute(Object[] args) {
                calls.add(args);
                return new Object[] {"done", 2.0};
            }
        };
        // A dynamic proxy acts as the VM bridge: getFunction("onPage") returns the test function,
        // and every other call returns null.
        KonyMain.setVm((VmBridge) Proxy.newProxyInstance(VmBridge.class.getClassLoader(), new Class<?>[] {VmBridge.class},
                (proxy, method, args) -> method.getName().equals("getFunction") && "onPage".equals(args[0]) ? onPage : null));
        try {
            // The argument string is a JSON array, and each element becomes one argument to the
            // script function.
            String reply = new KonyHybridJSInterface(1).invokeLua("onPage", "[1, \"a\", {\"k\": true}, null]");

            // The function's return values come back joined by commas, with strings in single
            // quotes: 'done' and 2.0.
            assertEquals("'done',2.0", reply);
            assertEquals(1, calls.size());
            Object[] args = calls.get(0);
            assertEquals(4, args.length);
            // JSON numbers arrive as Doubles, so 1 becomes 1.0.
            assertEquals(1.0, args[0]);
            assertEquals("a", args[1]);
            // A JSON object becomes a LuaTable keyed by its fields.
            assertEquals(Boolean.TRUE, ((LuaTable) args[2]).getTable("k"));
            // JSON null becomes LuaNil.nil, not Java null.
            assertEquals(com.solvavo.vm.LuaNil.nil, args[3]);
            // A name for which the bridge has no function gives an empty reply.
            assertEquals("", new KonyHybridJSInterface(1).invokeLua("missing", "[]"));
        } finally {
            // Clears the proxy VM so later tests do not see it.
            KonyMain.setVm(null);
        }
    }
}
