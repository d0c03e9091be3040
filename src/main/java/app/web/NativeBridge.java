/*
 * Exposes methods to JavaScript in the WebView for sharing, app detection, badge counts, user mode
 * and version. WebView calls these methods off the UI thread, so each one that changes views posts
 * a task through runOnUiThread instead of touching them directly.
 */
package app.web;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import kotlin.jvm.internal.Intrinsics;
import tasks.UiTask;

import com.daldelix.vendedor.MainActivity;

public final class NativeBridge {
    public final MainActivity activity;

    public NativeBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void compartilhar(String titulo, String url) {
        Intrinsics.checkNotNullParameter(titulo, "titulo");
        Intrinsics.checkNotNullParameter(url, "url");
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", titulo);
        intent.putExtra("android.intent.extra.TEXT", titulo + "\n" + url);
        // NEW_TASK lets the chooser start even though the call arrives from the script thread.
        activity.startActivity(Intent.createChooser(intent, "Compartilhar peça").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @JavascriptInterface
    public final void compartilharWhatsApp(String texto) {
        Intrinsics.checkNotNullParameter(texto, "texto");
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.setPackage("com.whatsapp");
        intent.putExtra("android.intent.extra.TEXT", texto);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // The fallback sends a fixed title with the whole text in the link slot, so the shared
            // body becomes the title, a newline, then the text.
            compartilhar("Loja Exemplo", texto);
        }
    }

    @JavascriptInterface
    public final boolean isApp() {
        // Always true, letting page scripts tell they run inside this app.
        return true;
    }

    @JavascriptInterface
    public final void setBadgeCarrinho(int count) {
        activity.runOnUiThread(new BadgeUpdateTask(activity, count, 0));
    }

    @JavascriptInterface
    public final void setBadgePedidos(int count) {
        activity.runOnUiThread(new BadgeUpdateTask(activity, count, 1));
    }

    @JavascriptInterface
    public final void setModoUsuario(String modo) {
        Intrinsics.checkNotNullParameter(modo, "modo");
        Activity host = activity;
        // Kind 1 selects the UiTask behaviour; the mode string is passed through unchanged.
        host.runOnUiThread(new UiTask(host, 1, modo));
    }

    @JavascriptInterface
    public final String versaoApp() {
        // A fixed string reported to page scripts.
        return "3.9";
    }
}
