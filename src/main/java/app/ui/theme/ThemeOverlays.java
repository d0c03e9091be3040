/*
 * Wraps a context in the theme overlay named by materialThemeOverlay in a view's attributes or
 * default style. It then reapplies any theme set on the view itself, so that theme takes
 * precedence over the overlay.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public abstract class ThemeOverlays {
    public static final int[] themeAttrs = {
            android.R.attr.theme, R.attr.theme
    };
    public static final int[] overlayAttrs = {R.attr.materialThemeOverlay};

    public static Context applyOverlay(Context ctx, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray oa = ctx.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int overlay = oa.getResourceId(0, 0);
        oa.recycle();

        // Skipping a context already themed with this overlay keeps repeated calls from nesting
        // wrappers; only the androidx wrapper type is recognized here.
        boolean isAlreadyOverlayed = (ctx instanceof ContextThemeWrapper) && ((ContextThemeWrapper) ctx).getThemeResId() == overlay;
        if (overlay == 0 || isAlreadyOverlayed) return ctx;

        Context context = new ContextThemeWrapper(ctx, overlay);

        int theme = 0;
        TypedArray ta = ctx.obtainStyledAttributes(attrs, themeAttrs);
        int appTheme = ta.getResourceId(0, 0);
        int appMaterialTheme = ta.getResourceId(1, 0);
        ta.recycle();

        // android:theme wins over the library's theme attribute when both are set.
        if (appTheme != 0) theme = appTheme;
        else if (appMaterialTheme != 0) theme = appMaterialTheme;

        // force=true lets the view's own theme override values the overlay set.
        if (theme != 0) context.getTheme().applyStyle(theme, true);

        return context;
    }
}
