/*
 * Helpers shared by the Robolectric tests. They set network and permission state, start
 * MainActivity the way Android would, answer its permission dialogs and install other apps'
 * activities. They also build the requests, errors, permission requests and chooser parameters the
 * tests feed to the WebView clients. launch sets the network and notification state itself, so a
 * test that needs a change after launch calls setOnline or the shadow application afterwards.
 */
package com.daldelix.vendedor

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import app.web.NativeBridge
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Sets whether the active network reaches the internet. */
fun setOnline(online: Boolean) {
    val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
    val caps = ShadowNetworkCapabilities.newInstance()
    // Leaving out NET_CAPABILITY_INTERNET is what makes the network count as offline. The active
    // network stays the same, and only its capabilities change.
    if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/** Starts the app through the launcher entry of its manifest; a deep link comes as the VIEW intent Android sends. */
fun launch(url: String? = null, online: Boolean = true, notificationsHeld: Boolean = true): ActivityController<MainActivity> {
    setOnline(online)
    val app = RuntimeEnvironment.getApplication()
    if (notificationsHeld) shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    else shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
    val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // A deep link keeps the launcher's component, so it opens the same activity with the URL as
    // its data.
    val intent = if (url == null) launcher else Intent(Intent.ACTION_VIEW, Uri.parse(url)).setComponent(launcher.component)
    @Suppress("UNCHECKED_CAST")
    val activity = Class.forName(launcher.component!!.className) as Class<MainActivity>
    // setup runs create, start, postCreate, resume and visible in order, so the first page load
    // has begun when this returns.
    return Robolectric.buildActivity(activity, intent).setup()
}

/** Answers the activity's oldest runtime permission request; returns the permissions it asked for. */
fun answerPermission(activity: Activity, granted: Boolean): Array<String> {
    // Takes the intent Robolectric queued for requestPermissions; the permissions asked for are in
    // its extras.
    val request = shadowOf(activity).nextStartedActivityForResult.intent
    val names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
    // The grant is recorded in the application before the result arrives, so checks made in the
    // callback already see it.
    if (granted) shadowOf(activity.application).grantPermissions(*names)
    // Every permission asked for gets the same answer.
    val results = IntArray(names.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results))
    return names
}

/** Installs an activity of another app that answers the filter. */
fun register(component: ComponentName, filter: IntentFilter) {
    val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    packages.addActivityIfNotPresent(component)
    // CATEGORY_DEFAULT is added because an implicit activity start only matches filters that
    // declare it.
    packages.addIntentFilterForActivity(component, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
}

/** The titles of the bottom menu, in order. */
fun menuTitles(activity: MainActivity) = activity.binding.bottomNavigation.menu.let { menu ->
    (0 until menu.size()).map { "${menu.getItem(it).title}" }
}

/** The object the page reaches as IFVApp. */
fun bridge(activity: MainActivity) = shadowOf(activity.binding.webView).getJavascriptInterface("IFVApp") as NativeBridge

/**
 * A GET with a user gesture; mainFrame false makes it a subresource request.
 */
fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/**
 * Carries the host-lookup error code that the offline tests pass to onReceivedError.
 */
val offlineError = object : WebResourceError() {
    override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
    override fun getDescription() = "net::ERR_INTERNET_DISCONNECTED"
}

/** A page's permission request, recording the answer. */
class PageRequest(private vararg val asked: String) : PermissionRequest() {
    /**
     * These stay null and false until the code under test answers, so a test can tell no answer
     * from either answer.
     */
    var granted: List<String>? = null
    var denied = false
    override fun getOrigin(): Uri = Uri.parse("https://www.store.example")
    /**
     * Returns a new array each call, copied from the vararg.
     */
    override fun getResources() = arrayOf(*asked)
    override fun grant(resources: Array<String>) { granted = resources.toList() }
    override fun deny() { denied = true }
}

/** An <input type=file> as the WebView describes it. */
class ChooserParams(private val accept: String) : WebChromeClient.FileChooserParams() {
    override fun getMode() = MODE_OPEN
    override fun getAcceptTypes() = arrayOf(accept)
    override fun isCaptureEnabled() = false
    override fun getTitle(): CharSequence? = null
    override fun getFilenameHint(): String? = null
    /**
     * Asks for openable content of the accepted type, for the app to wrap in its chooser.
     */
    override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(accept)
}
