package app.web;

import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

import com.daldelix.vendedor.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * kind 0 holds a MainActivity and starts enabled; kind 1 holds a FragmentManager and starts
 * disabled. The callback list tolerates changes during iteration.
 */
public final class BackPressHandler extends OnBackPressedCallback {
    public final CopyOnWriteArrayList callbacks;
    public Object callback;
    public boolean enabled;
    public Object owner;
    public int kind;

    public BackPressHandler(FragmentManager fragmentManager) {
        this(false);
        kind = 1;
        this.owner = fragmentManager;
    }
    public BackPressHandler(boolean enabled) {
        super(enabled);
        this.enabled = enabled;
        this.callbacks = new CopyOnWriteArrayList();
    }
    public BackPressHandler(MainActivity mainActivity) {
        this(true);
        kind = 0;
        this.owner = mainActivity;
    }

    /**
     * kind 0 goes back in the main WebView's history, or finishes the activity when there is none;
     * kind 1 pops the fragment back stack.
     */
    @Override
    public void handleOnBackPressed() {
        if (kind == 1) {
            ((FragmentManager) owner).popBackStack();
            return;
        }
        MainActivity activity = (MainActivity) owner;
        WebView webView = activity.binding.webView;
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }
}
