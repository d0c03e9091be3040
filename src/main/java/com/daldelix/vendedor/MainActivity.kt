/*
 * Hosts the store's web pages in a WebView inside a single activity, with bottom navigation,
 * pull-to-refresh, back handling and downloads handed to helper classes. onCreate configures the
 * WebView, installs the bridge and clients, and loads either a store deep link or the home page.
 * File uploads work through shared state: a FileChooserParams and ValueCallback are stored in
 * fields, showFileChooser launches a chooser built by createChooserIntent, and the result callback
 * answers the page and then clears those fields. Web camera requests are parked in
 * pendingPermissionRequest until the Android permission result arrives.
 */
package com.daldelix.vendedor

import com.daldelix.vendedor.databinding.MainBinding
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebSettings
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import app.web.BackPressHandler
import app.web.ChromeClient
import app.web.DownloadHandler
import app.web.NativeBridge
import app.web.PageClient
import java.io.File

class MainActivity : AppCompatActivity() {
    lateinit var binding: MainBinding

    @JvmField
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    @JvmField
    var fileChooserParams: FileChooserParams? = null
    @JvmField
    var fileChooserPending = false
    /**
     * Content URI that a camera app writes into; it is set only while a camera option is on offer.
     */
    @JvmField
    var cameraImageUri: Uri? = null
    @JvmField
    var pendingPermissionRequest: PermissionRequest? = null

    @JvmField
    var clientType: String = "cliente"

    // Camera permission asked for before opening the file chooser
    val cameraPermissionLauncher = registerForActivityResult(
        RequestPermission()
    ) { _ ->
        val params = fileChooserParams
        // The permission result is ignored, so the chooser opens whether or not camera access was
        // granted; only a granted permission adds the camera option.
        if (fileChooserPending && params != null) {
            fileChooserPending = false
            showFileChooser(params)
        }
    }

    val fileChooserLauncher = registerForActivityResult(
        StartActivityForResult()
    ) { result ->
        val callback = filePathCallback ?: return@registerForActivityResult

        // A cancelled chooser yields null, which tells the page there was no selection. A camera
        // capture returns no data or clipData, so the URI created beforehand is returned instead.
        // Every other result is parsed by the WebView helper.
        val responseUris = when {
            result.resultCode != Activity.RESULT_OK -> null
            cameraImageUri != null && result.data?.data == null && result.data?.clipData == null -> arrayOf(cameraImageUri!!)
            else -> FileChooserParams.parseResult(result.resultCode, result.data)
        }

        callback.onReceiveValue(responseUris)
        // Cleared after every result so a later chooser starts without a stale callback or camera
        // URI.
        filePathCallback = null
        fileChooserParams = null
        fileChooserPending = false
        cameraImageUri = null
    }

    val notificationPermissionLauncher = registerForActivityResult(
        RequestPermission()
    ) { _ ->
    }

    // Android permission backing a permission request from the web page
    val webPermissionLauncher = registerForActivityResult(
        RequestPermission()
    ) { granted ->
        val request = pendingPermissionRequest
        // Cleared before answering, so a later page request cannot be answered with this result.
        pendingPermissionRequest = null
        if (granted) {
            // Only video capture is granted, whatever resources the page asked for.
            request?.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
        } else {
            request?.deny()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val splashScreen = installSplashScreen()
        // Keeps the splash screen up until the WebView reports that the first page has fully
        // loaded.
        splashScreen.setKeepOnScreenCondition {
            binding.webView.progress < 100
        }

        super.onCreate(savedInstanceState)
        binding = MainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Configuracao do WebView
        val webSettings = binding.webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.mediaPlaybackRequiresUserGesture = false
        webSettings.allowFileAccess = false
        webSettings.allowContentAccess = false
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setSupportMultipleWindows(true)
        // Removes the "; wv" token that marks a WebView and appends an app identifier to the user
        // agent.
        webSettings.userAgentString = webSettings.userAgentString.replace("; wv", "") +
            " IFV-App/3.9"
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.setGeolocationEnabled(true)
        // Chosen once at startup: with no connection, cached pages are served even when stale, so
        // the app can still show content offline.
        webSettings.setCacheMode(
            if (hasInternetConnection()) WebSettings.LOAD_DEFAULT else WebSettings.LOAD_CACHE_ELSE_NETWORK
        )

        CookieManager.getInstance().let {
            it.setAcceptCookie(true)
            it.setAcceptThirdPartyCookies(binding.webView, true)
        }

        // Page scripts can reach NativeBridge as the global object IFVApp.
        binding.webView.addJavascriptInterface(NativeBridge(this), "IFVApp")
        binding.webView.webViewClient = PageClient(this)
        binding.webView.webChromeClient = ChromeClient(this)

        // Returning true marks the tapped item as selected; unknown ids return false and leave the
        // selection unchanged.
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> { binding.webView.loadUrl("https://www.store.example/loja"); true }
                R.id.nav_cart -> { binding.webView.loadUrl("https://www.store.example/carrinho"); true }
                R.id.nav_catalogo -> { binding.webView.loadUrl("https://www.store.example/catalogo"); true }
                R.id.nav_conta -> { binding.webView.loadUrl("https://www.store.example/conta"); true }
                R.id.nav_dashboard -> { binding.webView.loadUrl("https://www.store.example/admin/dashboard"); true }
                R.id.nav_pedidos -> { binding.webView.loadUrl("https://www.store.example/admin/pedidos"); true }
                R.id.nav_pecas -> { binding.webView.loadUrl("https://www.store.example/admin/listar_pecas"); true }
                R.id.nav_cadastrar -> { binding.webView.loadUrl("https://www.store.example/admin/cadastro_peca"); true }
                else -> false
            }
        }

        binding.swipeRefresh.setColorSchemeResources(
            R.color.accent,
            R.color.primary_medium
        )
        binding.swipeRefresh.setOnRefreshListener {
            binding.webView.reload()
        }

        onBackPressedDispatcher.addCallback(this, BackPressHandler(this))

        binding.webView.setDownloadListener(DownloadHandler(this))


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // Only on a fresh start; after recreation, onRestoreInstanceState restores the WebView
        // history instead of reloading.
        if (savedInstanceState == null) {
            val startUrl = intent?.data?.takeIf { isStoreUri(it) }?.toString() ?: "https://www.store.example"
            binding.webView.loadUrl(startUrl)
        }
    }

    fun showFileChooser(params: FileChooserParams): Boolean {
        return try {
            fileChooserLauncher.launch(createChooserIntent(params))
            true
        } catch (e: Exception) {
            // If the chooser cannot be launched, the page still gets a null answer so its upload
            // request completes.
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
            cameraImageUri = null
            false
        }
    }

    fun createChooserIntent(params: FileChooserParams): Intent {
        val contentIntent = params.createIntent()

        val acceptTypes = params.acceptTypes
        val wantsImage = acceptTypes.isEmpty() || params.acceptTypes.any {
            it.isBlank() || it.contains("image") || it == "*/*"
        }

        val extraIntents = mutableListOf<Intent>()

        if (wantsImage && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                // The timestamp gives each capture a new file in the external cache.
                val imageFile = File(externalCacheDir, "ifv_cam_${System.currentTimeMillis()}.jpg")
                // The authority must match the FileProvider declared for this package, or
                // getUriForFile throws and the camera option is dropped.
                cameraImageUri = FileProvider.getUriForFile(
                    this,
                    "$packageName.fileprovider",
                    imageFile
                )

                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                    putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
                    addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                }

                if (cameraIntent.resolveActivity(packageManager) != null) {
                    extraIntents.add(cameraIntent)
                } else {
                    // Without a camera app, the URI is dropped so the result handler never returns
                    // a file that was not written.
                    cameraImageUri = null
                }
            } catch (_: Exception) {
                cameraImageUri = null
            }
        }

        return Intent(Intent.ACTION_CHOOSER).apply {
            putExtra(Intent.EXTRA_INTENT, contentIntent)
            putExtra(Intent.EXTRA_TITLE, "Selecionar foto")
            if (extraIntents.isNotEmpty()) {
                // Adds the camera capture as an extra choice next to the content picker.
                putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents.toTypedArray())
            }
        }
    }

    fun hasInternetConnection(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork ?: return false
        val capabilities = cm.getNetworkCapabilities(network) ?: return false
        // Checks only that the active network claims internet capability; it returns false when
        // there is no active network.
        return capabilities.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * Returns false when no app can handle the URI or starting the activity fails.
     */
    fun openExternalUri(uri: Uri): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
            true
        } catch (_: Exception) {
            false
        }
    }



    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent delivered to the running activity loads its URI only if it passes the same
        // store-host check used at launch.
        intent.data?.takeIf { isStoreUri(it) }?.toString()?.let { url ->
            binding.webView.loadUrl(url)
        }
    }

    private fun isStoreUri(uri: Uri): Boolean {
        val host = uri.host?.lowercase() ?: return false
        // The dot in the suffix match rejects look-alike hosts such as otherstore.example, and
        // http links fail the scheme test.
        return uri.scheme.equals("https", ignoreCase = true) &&
            (host == "store.example" || host.endsWith(".store.example"))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the WebView's back/forward history into the bundle that onRestoreInstanceState
        // reads.
        binding.webView.saveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        binding.webView.restoreState(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        // Writes cookies to persistent storage when the activity leaves the foreground, so the
        // session survives if the process is killed.
        CookieManager.getInstance().flush()
    }

    companion object {
        const val REQUEST_CODE_DEFAULT = 0
    }
}
