/*
 * Inflates the main layout with no parent and looks up its four views by id once, so callers read
 * final fields instead of calling findViewById again.
 */
package com.daldelix.vendedor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daldelix.vendedor.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Views of the layout main, looked up once.
 */
public final class MainBinding {
    public final View root;
    public final WebView webView;
    public final BottomNavigationView bottomNavigation;
    public final SwipeRefreshLayout swipeRefresh;
    public final ProgressBar progressBar;

    private MainBinding(View root) {
        this.root = root;
        this.webView = root.findViewById(R.id.webView);
        this.bottomNavigation = root.findViewById(R.id.bottomNavigation);
        this.swipeRefresh = root.findViewById(R.id.swipeRefresh);
        this.progressBar = root.findViewById(R.id.progressBar);
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        // With a null parent and false, the root comes back unattached, and the caller places it.
        return new MainBinding(inflater.inflate(R.layout.main, null, false));
    }
}
