/*
 * Connects the WebView to MainActivity for popups, web camera access, load progress and file
 * picking. Popup windows open in a new WebView driven by PopupWebViewClient. Camera access for
 * pages is granted right away when the app holds the CAMERA permission. Otherwise, the permission
 * request or file chooser call is parked on activity fields (pendingPermissionRequest,
 * fileChooserParams, fileChooserPending) and a permission launcher is started. The work then
 * continues in the activity when that launcher returns.
 */
package app.web

import android.Manifest
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.content.ContextCompat

import com.daldelix.vendedor.MainActivity

class ChromeClient(val activity: MainActivity) : WebChromeClient() {

    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean = with(activity) {
        val newWebView = WebView(this)
        newWebView.webViewClient = PopupWebViewClient(this, newWebView)

        // The transport carried in resultMsg hands the new WebView back to the engine; it must be
        // set before sendToTarget, and returning true reports that a window was created.
        val transport = resultMsg.obj as WebView.WebViewTransport
        transport.webView = newWebView
        resultMsg.sendToTarget()
        return true
    }

    override fun onPermissionRequest(request: PermissionRequest): Unit = with(activity) {
        // forEach and with are inline, so each return leaves onPermissionRequest itself; deny is
        // reached only when no video capture resource was asked for, and other resources are never
        // granted.
        request.resources.forEach {
            // Allow video to be captured if asked
            if (it == PermissionRequest.RESOURCE_VIDEO_CAPTURE) {
                // Check camera permission first
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PERMISSION_GRANTED) {
                    request.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                    return
                } else {
                    // The request stays unanswered here and is kept on the activity while the
                    // system CAMERA dialog is shown.
                    pendingPermissionRequest = request
                    webPermissionLauncher.launch(Manifest.permission.CAMERA)
                    return
                }
            }
        }
        request.deny()
    }

    override fun onProgressChanged(view: WebView?, progress: Int) {
        // The bar shows only mid-load: 45 makes it visible, while 0 and 100 hide it.
        activity.binding.progressBar.visibility = if (progress in 1..99) View.VISIBLE else View.GONE
        activity.binding.progressBar.progress = progress
    }

    /**
     * Handle web camera and file chooser
     */
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean = with(activity) {
        // Clear current callback if exists
        this.filePathCallback?.onReceiveValue(null)
        // A new chooser replaces any unanswered one, which first gets null, the cancel answer.
        this.filePathCallback = filePathCallback

        // Reset camera image URI
        this.cameraImageUri = null

        // Check if the intent is accepting a camera shot
        val acceptsCapture = fileChooserParams
            .acceptTypes
            .takeIf { it.isNotEmpty() }
            ?.let { accepts ->
                accepts.any { type ->
                    type.isBlank() ||
                    type.startsWith("image") ||
                    type == "*/*"
                }
            } ?: true // Default to true if no type is specified

        // Check camera permission
        val hasCameraPermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        ) == PERMISSION_GRANTED

        // Handle permission if this is a camera capture request
        if (acceptsCapture && !hasCameraPermission) {
            this.fileChooserParams = fileChooserParams
            this.fileChooserPending = true
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            return true
        }

        return showFileChooser(fileChooserParams)
    }
}
