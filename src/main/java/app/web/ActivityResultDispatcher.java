/*
 * Routes activity results, the splash-screen keep condition and deferred file-chooser starts back
 * into MainActivity, selected by kind. Each branch consumes a pending request stored on the
 * activity and clears it before answering. That way, a repeated result cannot answer the same
 * request twice.
 */
package app.web;

import android.app.Activity;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.splashscreen.SplashScreen;

import kotlin.jvm.internal.Intrinsics;

import com.daldelix.vendedor.MainActivity;

public final class ActivityResultDispatcher implements ActivityResultCallback, SplashScreen.KeepOnScreenCondition {
    /**
     * 0 handles a camera permission result, 1 a file-chooser result, and any other value a
     * permission result that then opens the chooser.
     */
    public final int kind;
    public final MainActivity activity;

    public ActivityResultDispatcher(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final boolean shouldKeepOnScreen() {
        MainActivity owner = this.activity;
        // The splash stays up while fileChooserPending is false; PageClient sets it true once a
        // page finishes or fails.
        return !owner.fileChooserPending;
    }

    @Override
    public final void onActivityResult(Object obj) {
        MainActivity owner = this.activity;
        switch (this.kind) {
            case 0: {
                Boolean granted = (Boolean) obj;
                PermissionRequest request = owner.pendingPermissionRequest;
                if (request != null) {
                    owner.pendingPermissionRequest = null;
                    // Throws if the launcher delivered a null Boolean.
                    Intrinsics.checkNotNull(granted);
                    if (granted.booleanValue()) {
                        // Only video capture is granted, whatever resources the page asked for.
                        request.grant(new String[]{"android.webkit.resource.VIDEO_CAPTURE"});
                    } else {
                        request.deny();
                    }
                }
                return;
            }
            case 1: {
                ActivityResult result = (ActivityResult) obj;
                ValueCallback callback = owner.filePathCallback;
                if (callback != null) {
                    owner.filePathCallback = null;
                    // parseResult yields null for a cancelled or failed result, so the callback
                    // then receives null, which answers the WebView request without files.
                    Uri[] uris = WebChromeClient.FileChooserParams.parseResult(result.getResultCode(), result.getData());
                    // Fall back to the camera capture when the picker returned nothing
                    if ((uris == null || uris.length == 0) && result.getResultCode() == Activity.RESULT_OK) {
                        Uri uri = owner.cameraImageUri;
                        if (uri != null) {
                            uris = new Uri[]{uri};
                        }
                    }
                    // Cleared on every result, so a stale capture URI is never reused by a later
                    // chooser.
                    owner.cameraImageUri = null;
                    callback.onReceiveValue(uris);
                }
                return;
            }
            default: {
                Boolean allow = (Boolean) obj;
                WebChromeClient.FileChooserParams fcParams = owner.fileChooserParams;
                if (fcParams != null) {
                    // Cleared before showFileChooser so the stored params are used at most once.
                    owner.fileChooserParams = null;
                    owner.showFileChooser(fcParams);
                }
                return;
            }
        }
    }
}
