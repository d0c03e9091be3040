/*
 * Handles the one navigation a popup WebView makes. A host equal to the store domain, or ending in
 * a dot and that domain, loads in the activity's main WebView. Any other host, including a missing
 * one, goes to MainActivity.openExternalUri. Either way the popup is destroyed and true is
 * returned, so the popup itself never loads a page.
 */
package app.web;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.jvm.internal.Intrinsics;

import com.daldelix.vendedor.MainActivity;
import com.daldelix.vendedor.databinding.MainBinding;

import java.util.Locale;

/**
 * Routes a navigation from webView either to the main web view or out of the app. It then destroys
 * webView, so each instance serves exactly one navigation.
 */
public final class PopupWebViewClient extends WebViewClient {
    public final MainActivity activity;
    public final WebView webView;

    public PopupWebViewClient(MainActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Intrinsics.checkNotNullParameter(view, "v");
        Intrinsics.checkNotNullParameter(request, "req");
        Uri uri = request.getUrl();
        Intrinsics.checkNotNullExpressionValue(uri, "getUrl(...)");
        MainActivity owner = this.activity;
        String lowerHost;
        String host = uri.getHost();
        // A null host becomes "", which never matches the own domain and goes external.
        if (host != null) {
            Locale locale = Locale.ROOT;
            // Locale.ROOT keeps the lowercasing independent of the device language, so a
            // mixed-case store host still matches.
            lowerHost = host.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerHost, "toLowerCase(...)");
        } else {
            lowerHost = "";
        }
        // Own site loads in the main web view, anything else opens externally
        if (!lowerHost.equals("store.example") && !lowerHost.endsWith(".store.example")) {
            owner.openExternalUri(uri);
        } else {
            MainBinding binding = owner.binding;
            if (binding == null) {
                // An unset binding throws Kotlin's uninitialized-property exception, so the throw
                // null after it is never reached.
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            ((WebView) binding.webView).loadUrl(uri.toString());
        }
        // Always returns true, so webView never loads the URL itself.
        this.webView.destroy();
        return true;
    }
}
