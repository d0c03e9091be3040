/*
 * Shows, updates or removes a count badge on one bottom-navigation item. It is posted to the UI
 * thread by NativeBridge with a mode and a count fixed at construction. Mode 0 targets the cart
 * item; any other mode targets the orders item, each with its own colors.
 */
package app.web;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.daldelix.vendedor.MainActivity;
import com.daldelix.vendedor.R;
import com.daldelix.vendedor.databinding.MainBinding;

public final class BadgeUpdateTask implements Runnable {
    public final MainActivity activity;
    public final int badgeCount;
    /**
     * 0 selects the cart item; every other value selects the orders item.
     */
    public final int mode;

    public BadgeUpdateTask(MainActivity mainActivity, int count, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.badgeCount = count;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // Cart badge
                MainActivity owner = this.activity;
                int count = this.badgeCount;
                MainBinding binding = owner.binding;
                // A binding that was never set throws UninitializedPropertyAccessException rather
                // than a plain NullPointerException; the throw null after it is never reached.
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Menus without this item, for instance one built for another user mode, are left
                // unchanged.
                if (((BottomNavigationView) binding.bottomNavigation).getMenu().findItem(R.id.nav_cart) == null) {
                    return;
                }
                // Zero or negative counts remove the badge entirely instead of showing 0.
                if (count <= 0) {
                    MainBinding binding1 = owner.binding;
                    if (binding1 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((BottomNavigationView) binding1.bottomNavigation).removeBadge(R.id.nav_cart);
                } else {
                    MainBinding binding2 = owner.binding;
                    if (binding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // getOrCreateBadge reuses an existing badge, so repeated updates change one
                    // drawable.
                    BadgeDrawable badge = ((BottomNavigationView) binding2.bottomNavigation).getOrCreateBadge(R.id.nav_cart);
                    badge.setVisible(true);
                    badge.setNumber(count);
                    // Two characters include the plus sign: a count of 12 shows as 9+.
                    badge.setMaxCharacterCount(2);
                    badge.setBackgroundColor(ContextCompat.getColor(owner, R.color.badge_carrinho_background));
                    badge.setBadgeTextColor(ContextCompat.getColor(owner, R.color.badge_carrinho_text));
                }
                return;
            }
            default: {
                // Orders badge
                MainActivity owner = this.activity;
                int count = this.badgeCount;
                MainBinding binding = owner.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Same checks as the cart branch, applied to the orders item.
                if (((BottomNavigationView) binding.bottomNavigation).getMenu().findItem(R.id.nav_pedidos) == null) {
                    return;
                }
                if (count <= 0) {
                    MainBinding binding1 = owner.binding;
                    if (binding1 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((BottomNavigationView) binding1.bottomNavigation).removeBadge(R.id.nav_pedidos);
                } else {
                    MainBinding binding2 = owner.binding;
                    if (binding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    BadgeDrawable badge = ((BottomNavigationView) binding2.bottomNavigation).getOrCreateBadge(R.id.nav_pedidos);
                    badge.setVisible(true);
                    // The number, length cap and colors are set again on every run, even for a
                    // reused badge.
                    badge.setNumber(count);
                    badge.setMaxCharacterCount(2);
                    badge.setBackgroundColor(ContextCompat.getColor(owner, R.color.badge_pedidos_background));
                    badge.setBadgeTextColor(ContextCompat.getColor(owner, R.color.badge_pedidos_text));
                }
                return;
            }
        }
    }
}
