/*
 * Robolectric tests of the bottom navigation on one MainActivity, launched lazily for each test
 * instance. A tap sets the selected item and reads the URL the WebView loaded last. A mode change
 * goes through the page's bridge and then drains the main looper, because the change is posted to
 * the UI thread. finished fakes a completed page load in the WebView client.
 */
package com.daldelix.vendedor

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 3, 4 and the page's badge and mode calls: bottom navigation as the page drives it. */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    /**
     * lazy, so the launch happens on first use inside a test, and JUnit's new instance per test
     * gives each test its own activity.
     */
    private val activity by lazy { launch().get() }
    private val nav get() = activity.binding.bottomNavigation

    private fun tap(id: Int): String? {
        // Setting selectedItemId runs the same selection listener a user's tap would.
        nav.selectedItemId = id
        return shadowOf(activity.binding.webView).lastLoadedUrl
    }

    private fun mode(mode: String) {
        bridge(activity).setModoUsuario(mode)
        // The bridge only posts the mode change, so the looper must be idled before the menu is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun finished(path: String) =
        shadowOf(activity.binding.webView).webViewClient.onPageFinished(activity.binding.webView, "https://www.store.example$path")

    @Test
    fun clientItemsLoadTheirPages() {
        assertEquals("https://www.store.example/catalogo", tap(R.id.nav_catalogo))
        assertEquals("https://www.store.example/carrinho", tap(R.id.nav_cart))
        assertEquals("https://www.store.example/conta", tap(R.id.nav_conta))
        assertEquals("https://www.store.example/loja", tap(R.id.nav_home))
    }

    @Test
    fun userModeSwapsMenusOnlyWhenItChanges() {
        val home = nav.menu.findItem(R.id.nav_home)
        // The mode already in force leaves the very same item objects, which proves the menu was
        // not rebuilt.
        mode("cliente")
        assertSame(home, nav.menu.findItem(R.id.nav_home))
        mode("vendedor")
        assertEquals(listOf("Painel", "Pedidos", "Peças", "Cadastrar"), menuTitles(activity))
        assertEquals("https://www.store.example/admin/dashboard", tap(R.id.nav_dashboard))
        assertEquals("https://www.store.example/admin/pedidos", tap(R.id.nav_pedidos))
        assertEquals("https://www.store.example/admin/listar_pecas", tap(R.id.nav_pecas))
        assertEquals("https://www.store.example/admin/cadastro_peca", tap(R.id.nav_cadastrar))
        val pecas = nav.menu.findItem(R.id.nav_pecas)
        mode("vendedor")
        assertSame(pecas, nav.menu.findItem(R.id.nav_pecas))
        // Going back to cliente rebuilds the client menu: the seller items are gone, and home is a
        // new object.
        mode("cliente")
        assertNull(nav.menu.findItem(R.id.nav_pecas))
        assertNotSame(home, nav.menu.findItem(R.id.nav_home))
    }

    @Test
    fun badgesShowCountsInTheirColoursOnlyOnItemsOfTheCurrentMenu() {
        val page = bridge(activity)
        // A count above zero shows a badge with that number in the cart colours. Zero removes the
        // badge entirely rather than hiding it.
        page.setBadgeCarrinho(5)
        val cart = nav.getBadge(R.id.nav_cart)!!
        assertTrue(cart.isVisible)
        assertEquals(5, cart.number)
        assertEquals(activity.getColor(R.color.badge_carrinho_background), cart.backgroundColor)
        assertEquals(activity.getColor(R.color.badge_carrinho_text), cart.badgeTextColor)
        page.setBadgeCarrinho(0)
        assertNull(nav.getBadge(R.id.nav_cart))
        // The client menu has no orders item, so an orders count shows no badge.
        page.setBadgePedidos(3)
        assertNull(nav.getBadge(R.id.nav_pedidos))

        mode("vendedor")
        page.setBadgeCarrinho(2)
        assertNull(nav.getBadge(R.id.nav_cart))
        page.setBadgePedidos(3)
        val orders = nav.getBadge(R.id.nav_pedidos)!!
        assertEquals(3, orders.number)
        assertEquals(activity.getColor(R.color.badge_pedidos_background), orders.backgroundColor)
        assertEquals(activity.getColor(R.color.badge_pedidos_text), orders.badgeTextColor)
        // A negative count removes the badge just as zero does.
        page.setBadgePedidos(-1)
        assertNull(nav.getBadge(R.id.nav_pedidos))
    }

    @Test
    fun finishedPageStopsTheSpinnerAndChecksItsItem() {
        // A finished load stops the refresh spinner and checks the item for its path. A seller
        // path in client mode has no item, so the selection stays.
        activity.binding.swipeRefresh.isRefreshing = true
        finished("/cart")
        assertFalse(activity.binding.swipeRefresh.isRefreshing)
        assertEquals(R.id.nav_cart, nav.selectedItemId)
        finished("/admin/pedidos")
        assertEquals(R.id.nav_cart, nav.selectedItemId)

        mode("vendedor")
        finished("/admin/listar_pecas")
        assertEquals(R.id.nav_pecas, nav.selectedItemId)
        // The dashboard_vendedor path checks the orders item, not the dashboard, so the mapping is
        // not a plain prefix match.
        finished("/admin/dashboard_vendedor")
        assertEquals(R.id.nav_pedidos, nav.selectedItemId)
        finished("/admin/dashboard")
        assertEquals(R.id.nav_dashboard, nav.selectedItemId)
    }
}
