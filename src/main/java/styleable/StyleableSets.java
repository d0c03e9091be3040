package styleable;

import com.google.android.material.R;

public final class StyleableSets {
    private StyleableSets() {
    }

    /** android:letterSpacing, android:lineHeight, lineHeight. */
    public static final int[] textAppearance = R.styleable.MaterialTextAppearance;
}
