/*
 * Controls navigation in the main WebView. After each load, it ends the splash wait, stops the
 * pull-to-refresh spinner and checks the bottom-navigation item that matches the URL. When a
 * main-frame load fails offline, it falls back to cached pages. It rejects any page with a
 * certificate error. It decides which links stay in the WebView and which go to
 * MainActivity.openExternalUri.
 */
package app.web;

import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.daldelix.vendedor.MainActivity;
import com.daldelix.vendedor.R;
import com.daldelix.vendedor.databinding.MainBinding;

import java.util.Arrays;
import java.util.Locale;

public final class PageClient extends WebViewClient {
    public final MainActivity activity;

    public PageClient(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Matches the domain itself or any subdomain: "a.store.example" matches "store.example", but
     * "xstore.example" does not, because the suffix must start with a dot.
     */
    private static boolean matchesDomain(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        MainActivity activity = this.activity;
        // Set after every finished page, which ends ActivityResultDispatcher.shouldKeepOnScreen.
        activity.fileChooserPending = true;
        MainBinding binding = activity.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);
        if (url == null) {
            return;
        }
        // Bottom navigation item matching the loaded page
        Integer itemId;
        // Checks run in order and the first match wins, so "/admin/dashboard_vendedor" is tested
        // before "/admin/dashboard", which is a substring of it.
        if (url.contains("/buscar")) {
            itemId = R.id.nav_buscar;
        } else if (url.contains("/cart")) {
            itemId = R.id.nav_cart;
        } else if (url.contains("/cliente")) {
            itemId = R.id.nav_conta;
        } else if (url.contains("/admin/pedidos")) {
            itemId = R.id.nav_pedidos;
        } else if (url.contains("/admin/dashboard_vendedor")) {
            itemId = R.id.nav_pedidos;
        } else if (url.contains("/admin/listar_pecas")) {
            itemId = R.id.nav_pecas;
        } else if (url.contains("/admin/cadastro_peca")) {
            itemId = R.id.nav_cadastrar;
        } else if (url.contains("/admin/dashboard")) {
            itemId = R.id.nav_dashboard;
        } else if (url.endsWith(".com.br/") || url.endsWith(".com.br")) {
            itemId = R.id.nav_inicio;
        } else {
            itemId = null;
        }
        if (itemId != null) {
            MainBinding binding1 = activity.binding;
            if (binding1 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // Items missing from the current menu are ignored; an already selected item is not
            // checked again.
            if (((BottomNavigationView) binding1.bottomNavigation).getMenu().findItem(itemId) != null) {
                MainBinding binding2 = activity.binding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                if (((BottomNavigationView) binding2.bottomNavigation).getSelectedItemId() != itemId.intValue()) {
                    MainBinding binding3 = activity.binding;
                    if (binding3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((BottomNavigationView) binding3.bottomNavigation).getMenu().findItem(itemId).setChecked(true);
                }
            }
        }
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        MainActivity activity = this.activity;
        // Set on errors too, so a failed load still releases the splash.
        activity.fileChooserPending = true;
        // Only main-frame failures while offline take this path; failed subresources and online
        // errors leave the page as is.
        if (!activity.hasInternetConnection() && request != null && request.isForMainFrame()) {
            Toast.makeText(activity, "Sem internet — exibindo versão em cache", 0).show();
            WebSettings settings = view != null ? view.getSettings() : null;
            // A load that already ran in this cache mode found no cached copy; reloading it would fail again.
            boolean fromCache = settings != null && settings.getCacheMode() == WebSettings.LOAD_CACHE_ELSE_NETWORK;
            if (settings != null) {
                // The cache mode stays set for later loads; nothing in this class switches it
                // back.
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            if (view != null && !fromCache) {
                view.reload();
            }
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Intrinsics.checkNotNullParameter(handler, "handler");
        // Every certificate error cancels the load; no page with such an error is shown.
        handler.cancel();
    }

    /**
     * Returning true means the link was handed off and the WebView stays put; false lets the
     * WebView load it.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        if (scheme != null) {
            String lowerScheme = scheme.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerScheme, "toLowerCase(...)");
            // Dialer, mail, SMS, map, messaging and intent links always leave the WebView.
            if (Arrays.asList("tel", "mailto", "sms", "geo", "whatsapp", "intent").contains(lowerScheme)) {
                return this.activity.openExternalUri(uri);
            }
            String host = uri.getHost();
            // Hosts that merely contain these names go external, because this check uses substring
            // matching rather than matchesDomain.
            if (host == null || !host.contains("wa.me")) {
                String host2 = uri.getHost();
                if (host2 == null || !host2.contains("whatsapp.com")) {
                    String host3 = uri.getHost();
                    boolean isGoogleHost = false;
                    // The store's own domain and its subdomains load inside the WebView.
                    if (host3 != null && matchesDomain(host3.toLowerCase(Locale.ROOT), "store.example")) {
                        return false;
                    }
                    String host4 = uri.getHost();
                    String lowerHost;
                    if (host4 != null) {
                        lowerHost = host4.toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(lowerHost, "toLowerCase(...)");
                    } else {
                        // A missing host becomes empty, which matches no domain and so falls
                        // through to the external handler.
                        lowerHost = "";
                    }
                    // The four listed Google domains and their subdomains also stay in the
                    // WebView.
                    if (matchesDomain(lowerHost, "google.com") || matchesDomain(lowerHost, "googleusercontent.com") || matchesDomain(lowerHost, "googleapis.com") || matchesDomain(lowerHost, "gstatic.com")) {
                        isGoogleHost = true;
                    }
                    if (isGoogleHost) {
                        return false;
                    }
                    // Any other host, for example an unrelated https site, is opened outside the
                    // app.
                    return this.activity.openExternalUri(uri);
                }
            }
            return this.activity.openExternalUri(uri);
        }
        // A URI with no scheme is left for the WebView to load.
        return false;
    }
}
