/*
 * Launches MainActivity either as the launcher would or, when the url property is set and not
 * blank, as a deep link. Then it prints the URL the WebView loaded and the bottom menu titles,
 * separated by bars.
 */
package com.daldelix.vendedor

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app in its host, Robolectric, and prints what it shows (README):
 * mvn test -Dtest=StartApp [-Durl=<deep link>]
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = launch(System.getProperty("url")?.takeIf { it.isNotBlank() }).get()
        println("Page: " + shadowOf(activity.binding.webView).lastLoadedUrl)
        println("Menu: " + menuTitles(activity).joinToString(" | "))
    }
}
