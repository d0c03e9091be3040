/*
 * Robolectric tests that call CommitContentConnection, LineHeightTextView, ThemeOverlays,
 * ObjectPool and ActivityResultDispatcher directly. Each is judged by what it returns or what it
 * changes on the objects it is given. The dispatcher test shares one launched MainActivity across
 * its steps. Before each call it sets the activity's pending fields, because the dispatcher reads
 * them there and clears what it consumes, so the steps depend on their order.
 */
package com.daldelix.vendedor

import android.app.Activity.RESULT_OK
import android.content.ClipDescription
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputContentInfo
import android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE
import android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE
import android.webkit.ValueCallback
import androidx.activity.result.ActivityResult
import androidx.appcompat.widget.AppCompatTextView
import app.input.CommitContentConnection
import app.ui.text.LineHeightTextView
import app.ui.theme.ThemeOverlays
import app.web.ActivityResultDispatcher
import compat.ContentInfoHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import util.pool.ObjectPool
import java.lang.reflect.Proxy
import com.google.android.material.R as MaterialR

/** Jobs 16-20: the classes made for callers, called as a caller would. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFileChooserParams::class])
class CallerClassesTest {
    /**
     * A getter, so every use reads the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun committedContentGoesToTheCallbackFirst() {
        val passedOn = mutableListOf<Any?>()
        // A dynamic proxy acts as the wrapped InputConnection. Every call's arguments go into
        // passedOn and every call answers true, so any forwarding can be seen without a real
        // editor.
        val target = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(InputConnection::class.java)) { _, _, args ->
            passedOn.addAll(args)
            true
        } as InputConnection
        // The lambda captures handled, so changing it later switches the callback's answer without
        // building a new connection.
        var handled = true
        var seen: ContentInfoHolder? = null
        val connection = CommitContentConnection(target) { info, _, _ -> seen = info; handled }
        val info = InputContentInfo(Uri.parse("content://images.example/1"), ClipDescription("foto", arrayOf("image/png")))
        assertTrue(connection.commitContent(info, 1, null))
        assertSame(info, seen!!.source.rawInfo)
        assertEquals(info.contentUri, seen!!.source.contentUri)
        // With the callback answering true, commitContent returns true and the proxy records
        // nothing, so the content went no further.
        assertTrue(passedOn.isEmpty())

        // Once the callback answers false, the call is forwarded with the same info, flags and
        // options, and the proxy's true comes back.
        handled = false
        val opts = Bundle()
        assertTrue(connection.commitContent(info, 2, opts))
        assertEquals(listOf(info, 2, opts), passedOn)
    }

    @Test
    fun lineHeightComesFromTheTextAppearanceUnlessTheThemeDisablesIt() {
        val style = MaterialR.style::class.java
        // Finds the theme and the text appearance by name among the Material style fields through
        // reflection, applies both, and returns the line height the view ends up with.
        fun lineHeight(theme: String, appearance: String, view: (ContextThemeWrapper) -> AppCompatTextView): Int {
            val context = ContextThemeWrapper(app, style.getField(theme).getInt(null))
            return view(context).apply { setTextAppearance(context, style.getField(appearance).getInt(null)) }.lineHeight
        }
        val enabled = "TestThemeWithLineHeight"
        val line = { c: ContextThemeWrapper -> LineHeightTextView(c, null, 0) }
        val plain = { c: ContextThemeWrapper -> AppCompatTextView(c) }
        // When the theme enables it, a line height set directly in the appearance and one resolved
        // through a theme attribute both give 200.
        assertEquals(200, lineHeight(enabled, "TestStyleWithLineHeight", line))
        assertEquals(200, lineHeight(enabled, "TestStyleWithThemeLineHeightAttribute", line))
        // With no line height in the appearance, or with a theme that disables it,
        // LineHeightTextView must match a plain AppCompatTextView.
        assertEquals(lineHeight(enabled, "TestStyleWithoutLineHeight", plain), lineHeight(enabled, "TestStyleWithoutLineHeight", line))
        assertEquals(lineHeight("TestThemeWithLineHeightDisabled", "TestStyleWithLineHeight", plain),
            lineHeight("TestThemeWithLineHeightDisabled", "TestStyleWithLineHeight", line))
        // Styled attributes built from an empty array resolve to -1.
        assertEquals(-1, LineHeightTextView.resolveDimension(app, app.obtainStyledAttributes(intArrayOf())))
    }

    @Test
    fun overlayWrapsOnceAndTheViewThemeGoesOverIt() {
        val base = ContextThemeWrapper(app, MaterialR.style.Theme_MaterialComponents_Light)
        // Builds an AttributeSet as a layout inflater would pass it, from pairs of attribute id
        // and string value.
        fun attrs(vararg pairs: Pair<Int, String>) = Robolectric.buildAttributeSet().apply {
            pairs.forEach { addAttribute(it.first, it.second) }
        }.build()
        fun lineHeightEnabled(context: android.content.Context) =
            context.obtainStyledAttributes(intArrayOf(R.attr.textAppearanceLineHeightEnabled)).getBoolean(0, true)
        val overlay = R.attr.materialThemeOverlay to "@style/ThemeOverlay.MaterialComponents.Dark"
        val disabled = R.attr.theme to "@style/TestThemeWithLineHeightDisabled"

        // With the overlay attribute and the app theme attribute both set, the result is a new
        // AppCompat wrapper. Its resource id is the overlay, and its theme also takes the
        // disabling style.
        val wrapped = ThemeOverlays.applyOverlay(base, attrs(overlay, disabled), 0, 0) as androidx.appcompat.view.ContextThemeWrapper
        assertEquals(MaterialR.style.ThemeOverlay_MaterialComponents_Dark, wrapped.themeResId)
        assertFalse(lineHeightEnabled(wrapped))
        // A context that is already wrapped comes back unchanged, so applying twice never stacks a
        // second overlay.
        assertSame(wrapped, ThemeOverlays.applyOverlay(wrapped, attrs(overlay), 0, 0))
        // Without the overlay attribute nothing is wrapped, even when a theme attribute is given.
        assertSame(base, ThemeOverlays.applyOverlay(base, attrs(disabled), 0, 0))
        // When android:theme is also present, its style wins over the app theme attribute, so line
        // height is enabled again.
        val viewTheme = ThemeOverlays.applyOverlay(base, attrs(overlay, disabled, android.R.attr.theme to "@style/TestThemeWithLineHeight"), 0, 0)
        assertTrue(lineHeightEnabled(viewTheme))
    }

    @Test
    fun poolHandsOutTheLastReleasedAndRefusesDoubleRelease() {
        // Capacity 2, so a third release must be refused.
        val pool = ObjectPool<Any>(2)
        val first = Any()
        val second = Any()
        assertNull(pool.acquire())
        assertTrue(pool.release(first))
        // Releasing an object the pool already holds throws instead of storing it twice.
        assertThrows(IllegalStateException::class.java) { pool.release(first) }
        assertTrue(pool.release(second))
        assertFalse(pool.release(Any()))
        // acquire returns the most recent release first and then the older one, like a stack.
        assertSame(second, pool.acquire())
        assertSame(first, pool.acquire())
        val stored = Any()
        // Unlike release, store accepts the same object twice, so that object comes back from two
        // acquires.
        pool.store(stored)
        pool.store(stored)
        assertSame(stored, pool.acquire())
        assertSame(stored, pool.acquire())
        // A capacity of zero is rejected at construction.
        assertThrows(IllegalArgumentException::class.java) { ObjectPool<Any>(0) }
    }

    @Test
    fun dispatcherAnswersPermissionsDeliversResultsAndOpensTheChooser() {
        // shouldKeepOnScreen is true until the first store page finishes loading and false after
        // it.
        val activity = launch().get()
        assertTrue(ActivityResultDispatcher(activity, 2).shouldKeepOnScreen())
        shadowOf(activity.binding.webView).webViewClient.onPageFinished(activity.binding.webView, "https://www.store.example")
        assertFalse(ActivityResultDispatcher(activity, 2).shouldKeepOnScreen())

        // Kind 0 answers the pending page permission request. A grant covers only the video
        // resource, even when audio was asked too. A refusal denies. Either way the pending
        // request is cleared.
        val camera = ActivityResultDispatcher(activity, 0)
        val asked = PageRequest(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
        activity.pendingPermissionRequest = asked
        camera.onActivityResult(true)
        assertEquals(listOf(RESOURCE_VIDEO_CAPTURE), asked.granted)
        assertNull(activity.pendingPermissionRequest)
        val refused = PageRequest(RESOURCE_VIDEO_CAPTURE)
        activity.pendingPermissionRequest = refused
        camera.onActivityResult(false)
        assertTrue(refused.denied)
        activity.pendingPermissionRequest = PageRequest(RESOURCE_VIDEO_CAPTURE)
        // A null result with a request pending throws NullPointerException; it is not treated as a
        // refusal.
        assertThrows(NullPointerException::class.java) { camera.onActivityResult(null) }

        // Kind 1 answers the file chooser. With no data the page gets the camera photo URI, and
        // with data it gets the picked URI. Both runs clear the callback and the camera URI, so
        // the page is answered only once.
        val answers = mutableListOf<List<Uri>?>()
        val photo = Uri.parse("content://com.daldelix.vendedor.fileprovider/camera/1.jpg")
        val picked = Uri.parse("content://docs.example/1")
        for (data in listOf(null, Intent().setData(picked))) {
            activity.filePathCallback = ValueCallback { answers += it?.toList() }
            activity.cameraImageUri = photo
            ActivityResultDispatcher(activity, 1).onActivityResult(ActivityResult(RESULT_OK, data))
            assertNull(activity.filePathCallback)
            assertNull(activity.cameraImageUri)
        }
        assertEquals(listOf(listOf(photo), listOf(picked)), answers)

        // Kind 2 with chooser params set starts the chooser on the first call only. After that
        // intent is taken, the queue of started activities is empty.
        activity.fileChooserParams = ChooserParams("*/*")
        val chooser = ActivityResultDispatcher(activity, 2)
        chooser.onActivityResult(false)
        chooser.onActivityResult(false)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
