/*
 * A text view that, whenever a text appearance is applied, also applies that appearance's line
 * height. The value may be a direct dimension or a theme attribute reference. A theme flag can
 * switch this off.
 */
package app.ui.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;

public final class LineHeightTextView extends AppCompatTextView {
    /**
     * Tries each attribute in order and stops at the first non-negative pixel size; with no
     * attributes, or none set, it returns -1. For example, if android:lineHeight is unset its
     * lookup yields -1, so the loop moves on to lineHeight.
     */
    public static int resolveDimension(Context c, TypedArray a, int... attrs) {
        int value = -1;
        int i = 0;
        while (i < attrs.length && value < 0) {
            TypedValue tv = new TypedValue();
            // A ?attr reference holds a theme attribute id in data, so the dimension is read
            // through the current theme instead of the array.
            if (a.getValue(attrs[i], tv) && tv.type == TypedValue.TYPE_ATTRIBUTE) {
                TypedArray taResolved = c.getTheme().obtainStyledAttributes(new int[]{tv.data});
                value = taResolved.getDimensionPixelSize(0, -1);
                taResolved.recycle();
            } else {
                value = a.getDimensionPixelSize(attrs[i], -1);
            }
            i++;
        }
        return value;
    }

    @Override
    public final void setTextAppearance(Context ctx, int resId) {
        super.setTextAppearance(ctx, resId);
        // The flag defaults to true when the theme does not define it.
        if (!MaterialAttributes.resolveBoolean(ctx, R.attr.textAppearanceLineHeightEnabled, true)) return;
        TypedArray ta = ctx.getTheme().obtainStyledAttributes(resId, R.styleable.MaterialTextAppearance);
        int lineHeight = resolveDimension(getContext(), ta,
                R.styleable.MaterialTextAppearance_android_lineHeight, R.styleable.MaterialTextAppearance_lineHeight);
        ta.recycle();
        // Only a found height is applied; -1 leaves the line height set by the appearance
        // untouched.
        if (lineHeight >= 0) setLineHeight(lineHeight);
    }

    public LineHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
