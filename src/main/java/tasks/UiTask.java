/*
 * Runs a page request later on the UI thread. For kind 1, value is stored as
 * MainActivity.clientType, and the bottom menu is then rebuilt from the matching menu resource.
 */
package tasks;

import android.app.Activity;

import com.daldelix.vendedor.MainActivity;
import com.daldelix.vendedor.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * A page's request run on the UI thread. kind 1 applies the user mode: "cliente" shows the client
 * menu, any other mode the seller menu; the mode already in force changes nothing.
 */
public final class UiTask implements Runnable {
    public final Activity activity;
    public final int kind;
    public final String value;

    public UiTask(Activity activity, int kind, String value) {
        this.activity = activity;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        if (kind != 1) return;
        // The cast assumes a MainActivity; any other Activity throws ClassCastException.
        MainActivity owner = (MainActivity) activity;
        if (value.equals(owner.clientType)) return;
        owner.clientType = value;
        BottomNavigationView navigation = owner.binding.bottomNavigation;
        // Clearing first replaces the menu rather than appending to it, so after a switch every
        // item is a new object.
        navigation.getMenu().clear();
        navigation.inflateMenu(value.equals("cliente") ? R.menu.client : R.menu.seller);
    }
}
