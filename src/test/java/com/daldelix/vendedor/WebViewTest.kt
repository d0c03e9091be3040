/*
 * Robolectric tests of the WebView as MainActivity sets it up, each starting from a fresh launch
 * in the @Before method. They reach the installed WebViewClient, WebChromeClient, download
 * listener and bridge through Robolectric shadows. Results are read from the activities started,
 * the URL loaded last, toasts, the download manager's queued requests and the answers PageRequest
 * records. Where a step asks for a permission or opens a chooser, the test feeds the result back
 * through the shadow activity, so MainActivity's own result handling runs.
 */
package com.daldelix.vendedor

import android.Manifest.permission.CAMERA
import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.app.DownloadManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.util.Pair
import android.view.View
import android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE
import android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** Jobs 1, 2, 5-13, 15 and the page's share and info calls: the WebView as MainActivity sets it up. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFileChooserParams::class])
class WebViewTest {
    /**
     * Tests that need another launch reassign this, and the getters below always follow the
     * current activity.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private val web get() = activity.binding.webView
    private val client get() = shadowOf(web).webViewClient
    private val chrome get() = shadowOf(web).webChromeClient

    @Before
    fun start() {
        controller = launch()
    }

    private fun lastUrl(activity: MainActivity) = shadowOf(activity.binding.webView).lastLoadedUrl

    /**
     * Takes the next started activity, checks that it is a VIEW intent and returns its data; null
     * means nothing was started.
     */
    private fun viewed(): String? = shadowOf(activity).nextStartedActivity?.also { assertEquals(Intent.ACTION_VIEW, it.action) }?.dataString

    @Test
    fun launcherStartsTheHomePageWithTheClientMenu() {
        // The launcher opens the home page with the client menu before any mode call.
        assertEquals("https://www.store.example", lastUrl(activity))
        assertEquals(listOf("Início", "Catálogo", "Carrinho", "Conta"), menuTitles(activity))
    }

    @Test
    fun storeDeepLinksOpenTheirPage() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://m.store.example/p/1")).addCategory(Intent.CATEGORY_BROWSABLE)
        // The manifest's filter resolves a browsable link on a store subdomain to MainActivity.
        assertEquals(MainActivity::class.java.name, activity.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        assertEquals("https://m.store.example/p/1", lastUrl(launch("https://m.store.example/p/1").get()))
        // A look-alike host is not the store, so the launch falls back to the home page.
        assertEquals("https://www.store.example", lastUrl(launch("https://xstore.example/").get()))
        // A new intent to the running activity loads a store link but ignores any other host,
        // leaving the last page in place.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/promo")))
        assertEquals("https://store.example/promo", lastUrl(activity))
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/x")))
        assertEquals("https://store.example/promo", lastUrl(activity))
    }

    @Test
    fun storeAndGoogleLinksStayInsideOthersOpenOutside() {
        // false lets the WebView load these itself: the store hosts and the two listed outside
        // hosts stay inside.
        for (url in listOf("https://www.store.example/p", "https://store.example", "https://accounts.google.com/o", "https://fonts.gstatic.com/f")) {
            assertFalse(url, client.shouldOverrideUrlLoading(web, request(url)))
        }
        // None of them started an activity.
        assertNull(viewed())
        // Other schemes and hosts are taken over and handed to a VIEW intent carrying the exact
        // URL.
        for (url in listOf("tel:123", "mailto:a@b.example", "sms:123", "geo:0,0", "whatsapp://send", "intent://x#Intent;end",
                "https://wa.me/55", "https://api.whatsapp.com/send", "https://xstore.example/")) {
            assertTrue(url, client.shouldOverrideUrlLoading(web, request(url)))
            assertEquals(url, viewed())
        }
    }

    @Test
    fun popupsLoadStoreLinksInTheMainViewAndAreDestroyed() {
        for (url in listOf("https://m.store.example/p/2", "https://other.example/ad")) {
            val transport = web.WebViewTransport()
            // onCreateWindow returns the popup WebView through the transport in the message, and
            // returns true to accept the window.
            assertTrue(chrome.onCreateWindow(web, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport)))
            val popup = transport.webView!!
            // Each popup takes over its navigation and is destroyed, whatever the host.
            assertTrue(shadowOf(popup).webViewClient.shouldOverrideUrlLoading(popup, request(url)))
            assertTrue(shadowOf(popup).wasDestroyCalled())
        }
        // The store link ends up in the main WebView, and the other host opens outside.
        assertEquals("https://m.store.example/p/2", lastUrl(activity))
        assertEquals("https://other.example/ad", viewed())
    }

    @Test
    fun pageCameraRequestGrantsVideoOnlyAfterTheCameraPermission() {
        val refused = PageRequest(RESOURCE_VIDEO_CAPTURE)
        // Without the camera permission the app asks Android for CAMERA; when that is refused, the
        // page request is denied.
        chrome.onPermissionRequest(refused)
        assertArrayEquals(arrayOf(CAMERA), answerPermission(activity, false))
        assertTrue(refused.denied)

        val asked = PageRequest(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
        // Once the permission is granted, only the video resource is granted, even though audio
        // was asked too.
        chrome.onPermissionRequest(asked)
        answerPermission(activity, true)
        assertEquals(listOf(RESOURCE_VIDEO_CAPTURE), asked.granted)

        // With the permission already held no dialog appears, and a request without video is
        // denied outright.
        val held = PageRequest(RESOURCE_AUDIO_CAPTURE, RESOURCE_VIDEO_CAPTURE)
        chrome.onPermissionRequest(held)
        assertEquals(listOf(RESOURCE_VIDEO_CAPTURE), held.granted)
        val audio = PageRequest(RESOURCE_AUDIO_CAPTURE)
        chrome.onPermissionRequest(audio)
        assertTrue(audio.denied)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun uploadOffersTheCameraAndAnswersThePageOnce() {
        shadowOf(activity.application).grantPermissions(CAMERA)
        // A camera activity must be installed for the capture option to be offered.
        register(ComponentName("camera.example", "camera.example.Capture"), IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE))
        val answers = mutableListOf<List<Uri>?>()
        fun choose(): Intent {
            assertTrue(chrome.onShowFileChooser(web, { answers += it?.toList() }, ChooserParams("image/*")))
            // Each call must start a chooser, which is returned so the test can feed its result
            // back.
            return shadowOf(activity).nextStartedActivityForResult.intent.also { assertEquals(Intent.ACTION_CHOOSER, it.action) }
        }

        val chooser = choose()
        // The only initial intent is the capture, and its output URI points into the app's own
        // file provider.
        val capture = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.single() as Intent
        val photo = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.daldelix.vendedor.fileprovider", photo.authority)
        // An OK with no data means the camera wrote the photo, so the page receives that URI.
        shadowOf(activity).receiveResult(chooser, RESULT_OK, null)
        val picked = Uri.parse("content://docs.example/1")
        // A picked document is passed on, a cancel answers null, and each chooser gets exactly one
        // answer.
        shadowOf(activity).receiveResult(choose(), RESULT_OK, Intent().setData(picked))
        shadowOf(activity).receiveResult(choose(), RESULT_CANCELED, null)
        assertEquals(listOf(listOf(photo), listOf(picked), null), answers)
    }

    @Test
    fun uploadWithoutTheCameraPermissionAsksThenOpensTheChooserEachTime() {
        val answers = mutableListOf<Array<Uri>?>()
        // Refusing the camera still opens a chooser, only without the capture option. The refusal
        // is not kept, so the second upload asks again.
        repeat(2) {
            assertTrue(chrome.onShowFileChooser(web, { answers += it }, ChooserParams("image/*")))
            assertArrayEquals(arrayOf(CAMERA), answerPermission(activity, false))
            val chooser = shadowOf(activity).nextStartedActivityForResult.intent
            assertNull(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))
            shadowOf(activity).receiveResult(chooser, RESULT_CANCELED, null)
        }
        assertEquals(listOf(null, null), answers)
    }

    @Test
    fun downloadsGoToDownloadManagerWithThePageSession() {
        // The cookie set for the store must travel with the download request.
        android.webkit.CookieManager.getInstance().setCookie("https://www.store.example", "sessao=1")
        val listener = shadowOf(web).downloadListener
        listener.onDownloadStart("https://www.store.example/f/nota.pdf", "agent", "attachment; filename=\"nota.pdf\"", "application/pdf", 10)
        val manager = shadowOf(activity.getSystemService(DownloadManager::class.java))
        assertEquals(1, manager.requestCount)
        val request = shadowOf(manager.getRequest(0))
        // The user agent has a suffix appended, and the same full string is sent with the
        // download.
        assertTrue(web.settings.userAgentString.endsWith(" IFV-App/3.9"))
        assertEquals(listOf(Pair("User-Agent", web.settings.userAgentString), Pair("Cookie", "sessao=1")), request.requestHeaders)
        assertEquals("nota.pdf", request.title)
        // The file lands in the public Download directory under the name taken from
        // Content-Disposition.
        assertTrue(request.destination.path!!.endsWith("/Download/nota.pdf"))
        assertEquals("Baixando nota.pdf…", ShadowToast.getTextOfLatestToast())
        // An ftp URL is refused: a toast reports the failure, and no second request is queued.
        listener.onDownloadStart("ftp://store.example/x.pdf", "agent", null, "application/pdf", 10)
        assertEquals("Falha ao baixar arquivo", ShadowToast.getTextOfLatestToast())
        assertEquals(1, manager.requestCount)
    }

    @Test
    fun offlineFallsBackToTheCacheAndSslErrorsCancel() {
        // Starting offline selects the cache-first mode straight away.
        val offline = launch(online = false).get().binding.webView
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, offline.settings.cacheMode)

        // An error while online, and a subresource error while offline, neither change the cache
        // mode nor reload.
        setOnline(true)
        client.onReceivedError(web, request("https://www.store.example/"), offlineError)
        setOnline(false)
        client.onReceivedError(web, request("https://www.store.example/img", mainFrame = false), offlineError)
        assertEquals(WebSettings.LOAD_DEFAULT, web.settings.cacheMode)
        assertEquals(0, shadowOf(web).reloadInvocations)
        // A main-frame error while offline switches to cache-first, reloads once and tells the
        // user with a toast.
        client.onReceivedError(web, request("https://www.store.example/"), offlineError)
        assertEquals("Sem internet — exibindo versão em cache", ShadowToast.getTextOfLatestToast())
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, web.settings.cacheMode)
        assertEquals(1, shadowOf(web).reloadInvocations)
        // Another error while already in cache mode does not reload again, so a failing cache
        // cannot loop.
        client.onReceivedError(web, request("https://www.store.example/"), offlineError)
        assertEquals(1, shadowOf(web).reloadInvocations)

        val handler = Shadow.newInstanceOf(SslErrorHandler::class.java)
        // Any SSL error is cancelled rather than passed.
        client.onReceivedSslError(web, handler, null)
        assertTrue(shadowOf(handler).wasCancelCalled())
    }

    @Test
    fun pullToRefreshReloadsAndTheBarShowsOnlyMidLoad() {
        // SwipeRefreshLayout keeps its listener private, so it is read by reflection to trigger a
        // pull as a user would.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(activity.binding.swipeRefresh, "mListener").onRefresh()
        assertEquals(1, shadowOf(web).reloadInvocations)
        // Progress 0 and 100 hide the bar, and any value in between shows it.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE), listOf(0, 1, 99, 100).map {
            chrome.onProgressChanged(web, it)
            activity.binding.progressBar.visibility
        })
    }

    @Test
    fun backGoesThroughTheHistoryThenCloses() {
        shadowOf(web).pushEntryToHistory("https://www.store.example")
        shadowOf(web).pushEntryToHistory("https://www.store.example/p/1")
        // Back calls goBack while the WebView can go back; at the first entry it finishes the
        // activity instead.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bridgeSharesAndTellsThePageItRunsInTheApp() {
        val page = bridge(activity)
        // The bridge reports to the page that it runs in the app, and gives the app version.
        assertTrue(page.isApp())
        assertEquals("3.9", page.versaoApp())
        // Unwraps a chooser to the share intent inside it, so either form can be checked the same
        // way.
        fun shared(): Intent = shadowOf(activity).nextStartedActivity.let {
            if (it.action == Intent.ACTION_CHOOSER) it.getParcelableExtra(Intent.EXTRA_INTENT)!! else it
        }

        // The shared text is the title and the link separated by a newline, with the title also as
        // the subject.
        page.compartilhar("Peça", "https://www.store.example/p/1")
        val text = shared()
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", "Peça", "Peça\nhttps://www.store.example/p/1"),
            listOf(text.action, text.type, text.getStringExtra(Intent.EXTRA_SUBJECT), text.getStringExtra(Intent.EXTRA_TEXT)))
        // checkActivities makes starting an unresolved intent fail, so the next steps depend on
        // which activities are registered.
        shadowOf(activity.application).checkActivities(true)
        register(ComponentName("android", "android.Chooser"), IntentFilter(Intent.ACTION_CHOOSER))
        // Without the messaging app installed, the share goes through a chooser, with a first line
        // added before the message.
        page.compartilharWhatsApp("oi")
        assertEquals("Loja Exemplo\noi", shared().getStringExtra(Intent.EXTRA_TEXT))
        register(ComponentName("com.whatsapp", "com.whatsapp.Share"), IntentFilter(Intent.ACTION_SEND, "text/plain"))
        // Once that app's share activity exists, the intent targets its package directly and
        // carries the bare message.
        page.compartilharWhatsApp("oi")
        val direct = shared()
        assertEquals(listOf("com.whatsapp", "oi"), listOf(direct.`package`, direct.getStringExtra(Intent.EXTRA_TEXT)))
    }

    @Test
    fun startAsksForNotificationsAndRecreationKeepsThePage() {
        // Launching without the notification permission asks for it at start.
        controller = launch(notificationsHeld = false)
        assertArrayEquals(arrayOf(POST_NOTIFICATIONS), answerPermission(activity, false))
        shadowOf(web).pushEntryToHistory("https://www.store.example/p/9")
        // Recreation restores the WebView's page from saved state rather than going back to the
        // home page.
        controller.recreate()
        val restored = controller.get().binding.webView
        assertEquals("https://www.store.example/p/9", restored.url)
    }
}
