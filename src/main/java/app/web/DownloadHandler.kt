/*
 * Hands each download started in the WebView to the system DownloadManager. It copies the
 * WebView's user agent and the cookies for the URL, so requests that need a session still work.
 * The file goes to the public Downloads folder, with a notification when it completes. A toast
 * reports that the download was queued or that it failed.
 */
package app.web

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.widget.Toast

import com.daldelix.vendedor.MainActivity

class DownloadHandler(val activity: MainActivity) : DownloadListener {
    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) = with(activity) {
        try {
            val request = DownloadManager.Request(Uri.parse(url))

            // The name is derived from the URL, the Content-Disposition header and the MIME type,
            // and it is reused as both the title and the saved file name.
            val fileName = URLUtil.guessFileName(url, contentDisposition, mimetype)
            request.setMimeType(mimetype)
            request.addRequestHeader("User-Agent", binding.webView.settings.userAgentString)
            val cookie = CookieManager.getInstance().getCookie(url)
            // A URL with no cookies still gets the header, with an empty value.
            request.addRequestHeader("Cookie", cookie ?: "")

            request.setTitle(fileName)
            request.setDescription("Baixando do Portal Exemplo")
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            request.allowScanningByMediaScanner()

            val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // The returned download id is not kept, so the app cannot track or cancel this
            // download later.
            dm.enqueue(request)

            Toast.makeText(this, "Baixando $fileName…", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            // Any exception, such as DownloadManager.Request rejecting a URL that is not http or
            // https, ends here with only a toast.
            Toast.makeText(this, "Falha ao baixar arquivo", Toast.LENGTH_SHORT).show()
        }
    }
}
