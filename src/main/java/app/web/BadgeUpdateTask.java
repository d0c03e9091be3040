package app.web;

import android.content.res.ColorStateList;

import badges.BadgeSpec;
import badges.BadgeStates;
import badges.CountBadgeDrawable;
import checks.NullChecks;
import colors.ColorLookup;
import navigation.NavItemView;
import navigation.NavMenuView;
import shape.FillShapeDrawable;
import viewbinding.MainBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.daldelix.vendedor.MainActivity;
import com.daldelix.vendedor.R;

/**
 * Mode 0 updates the cart badge, any other mode the orders badge. Both branches are identical
 * apart from the menu item id and the color resources, so change them together.
 */
public final class BadgeUpdateTask implements Runnable {
    public final MainActivity activity;
    public final int badgeCount;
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
                // A missing binding ends the task with an exception.
                if (binding == null) {
                    NullChecks.throwUninitialized();
                    throw null;
                }
                // Nothing is updated when the current menu has no cart item.
                if (((BottomNavigationView) binding.bottomNavigation).getMenu().findItem(R.id.nav_cart) == null) {
                    return;
                }
                // A zero or negative count removes the badge instead of showing 0.
                if (count <= 0) {
                    MainBinding binding1 = owner.binding;
                    if (binding1 == null) {
                        NullChecks.throwUninitialized();
                        throw null;
                    }
                    NavMenuView menuView = ((BottomNavigationView) binding1.bottomNavigation).menuView;
                    NavMenuView.checkItemId(R.id.nav_cart);
                    NavMenuView.checkItemId(R.id.nav_cart);
                    NavItemView itemView = null;
                    NavItemView[] itemViews = menuView.itemViews;
                    // When itemViews is null, only the stored badge entry below is cleared.
                    if (itemViews != null) {
                        for (NavItemView candidate : itemViews) {
                            if (candidate.getId() == R.id.nav_cart) {
                                itemView = candidate;
                                break;
                            }
                        }
                    }
                    if (itemView != null) {
                        itemView.removeBadgeFrom(itemView.icon);
                    }
                    // The stored badge for the id is dropped even when no item view was found.
                    menuView.badges.put(R.id.nav_cart, null);
                } else {
                    MainBinding binding2 = owner.binding;
                    if (binding2 == null) {
                        NullChecks.throwUninitialized();
                        throw null;
                    }
                    CountBadgeDrawable badge = ((BottomNavigationView) binding2.bottomNavigation).getOrCreateBadge(R.id.nav_cart);
                    Boolean visible = Boolean.TRUE;
                    BadgeStates state = badge.state;
                    // requested and current are written together so both states hold the same
                    // value.
                    state.requested.visible = visible;
                    state.current.visible = visible;
                    badge.setVisible(true, false);
                    badge.setCount(count);
                    BadgeSpec inner = state.current;
                    // applyLayout runs only when the layout mode actually changes to 2.
                    if (inner.layoutMode != 2) {
                        state.requested.layoutMode = 2;
                        inner.layoutMode = 2;
                        badge.applyLayout();
                    }
                    Integer intObj = ColorLookup.getColor(owner, 2131034213);
                    // Both states get the same color, and the drawable fill is updated to match.
                    state.requested.backgroundColor = intObj;
                    state.current.backgroundColor = intObj;
                    ColorStateList stateList = ColorStateList.valueOf(intObj.intValue());
                    FillShapeDrawable fill = badge.background;
                    // Compared by reference, not by color value.
                    if (fill.drawableState.fillColor != stateList) {
                        fill.setFillColor(stateList);
                        badge.invalidateSelf();
                    }
                    badge.setTextColor(ColorLookup.getColor(owner, 2131034215));
                }
                return;
            }
            // Same steps as case 0, applied to nav_pedidos with its own color resources.
            default: {
                // Orders badge
                MainActivity owner = this.activity;
                int count = this.badgeCount;
                MainBinding binding = owner.binding;
                if (binding == null) {
                    NullChecks.throwUninitialized();
                    throw null;
                }
                if (((BottomNavigationView) binding.bottomNavigation).getMenu().findItem(R.id.nav_pedidos) == null) {
                    return;
                }
                if (count <= 0) {
                    MainBinding binding1 = owner.binding;
                    if (binding1 == null) {
                        NullChecks.throwUninitialized();
                        throw null;
                    }
                    NavMenuView menuView = ((BottomNavigationView) binding1.bottomNavigation).menuView;
                    NavMenuView.checkItemId(R.id.nav_pedidos);
                    NavMenuView.checkItemId(R.id.nav_pedidos);
                    NavItemView itemView = null;
                    NavItemView[] itemViews = menuView.itemViews;
                    if (itemViews != null) {
                        for (NavItemView candidate : itemViews) {
                            if (candidate.getId() == R.id.nav_pedidos) {
                                itemView = candidate;
                                break;
                            }
                        }
                    }
                    if (itemView != null) {
                        itemView.removeBadgeFrom(itemView.icon);
                    }
                    menuView.badges.put(R.id.nav_pedidos, null);
                } else {
                    MainBinding binding2 = owner.binding;
                    if (binding2 == null) {
                        NullChecks.throwUninitialized();
                        throw null;
                    }
                    CountBadgeDrawable badge = ((BottomNavigationView) binding2.bottomNavigation).getOrCreateBadge(R.id.nav_pedidos);
                    Boolean visible = Boolean.TRUE;
                    BadgeStates state = badge.state;
                    state.requested.visible = visible;
                    state.current.visible = visible;
                    badge.setVisible(true, false);
                    badge.setCount(count);
                    BadgeSpec inner = state.current;
                    if (inner.layoutMode != 2) {
                        state.requested.layoutMode = 2;
                        inner.layoutMode = 2;
                        badge.applyLayout();
                    }
                    Integer intObj = ColorLookup.getColor(owner, 2131034210);
                    state.requested.backgroundColor = intObj;
                    state.current.backgroundColor = intObj;
                    ColorStateList stateList = ColorStateList.valueOf(intObj.intValue());
                    FillShapeDrawable fill = badge.background;
                    if (fill.drawableState.fillColor != stateList) {
                        fill.setFillColor(stateList);
                        badge.invalidateSelf();
                    }
                    badge.setTextColor(ColorLookup.getColor(owner, 2131034209));
                }
                return;
            }
        }
    }
}
