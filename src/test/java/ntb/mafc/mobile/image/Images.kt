/*
 * Holds helpers for the capture tests: writing and measuring real JPEG files, opening a gallery
 * folder with the extras the app uses, and giving Robolectric's WebView a real size. showPage
 * reaches the WebView's hidden mProvider field by reflection and wraps it and its view delegate in
 * dynamic proxies. Layout can then set a true frame, and the page reports a chosen content height
 * at scale 1. It must be called before the capture, followed by an idle so that the layout pass
 * runs.
 */
package ntb.mafc.mobile.image

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.webkit.WebView
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.reflect.Proxy
import ntb.mafc.mobile.AppTest
import ntb.mafc.mobile.activity.GalleryActivity
import org.robolectric.Robolectric
import org.robolectric.util.ReflectionHelpers

/** Real JPEG bytes of a [w]x[h] image in one [color] (needs @GraphicsMode(NATIVE)). */
fun jpeg(w: Int, h: Int, color: Int): ByteArray {
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    // Quality 90; the tests only read the bounds back, so the bytes merely have to decode.
    return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
}

/**
 * Creates the missing folders first and returns the same File, so callers can keep it and use its
 * parentFile.
 */
fun File.writeJpeg(w: Int, h: Int, color: Int = 0xFFFF0000.toInt()) = apply { parentFile.mkdirs(); writeBytes(jpeg(w, h, color)) }

/** "width x height" of the image in [file]. */
fun size(file: File) = BitmapFactory.Options().apply { inJustDecodeBounds = true; BitmapFactory.decodeFile(file.path, this) }
        .let { "${it.outWidth}x${it.outHeight}" }

/** Opens the gallery the way a folder row of DocumentActivity does. */
fun AppTest.openGallery(name: String): GalleryActivity {
    // parentfolder is a path under the files dir and namefolder its last segment; 111222333 is the
    // folder the capture tests inspect.
    val intent = Intent(context, GalleryActivity::class.java).putExtra("parentfolder", "newdocument/111222333/$name").putExtra("namefolder", name)
    return Robolectric.buildActivity(GalleryActivity::class.java, intent).setup().get().also { idle() }
}

/**
 * Sends every call on the named interface to target, except methods named in overrides. Overrides
 * match by name only, so all overloads share one, and an override that returns null falls through
 * to target, because ?: cannot tell null from absent.
 */
private fun proxyOf(type: String, target: Any, overrides: Map<String, (Array<out Any?>) -> Any?>): Any =
        Class.forName(type).let { Proxy.newProxyInstance(it.classLoader, arrayOf(it)) { _, m, args ->
            val a = args ?: emptyArray()
            overrides[m.name]?.invoke(a) ?: m.invoke(target, *a)
        } }

/**
 * Stands in for a loaded page in the shadow's web view: the view takes the frame its layout gives
 * it (the shadow's provider keeps every web view at 0x0) and reports [height] px of content at scale 1.
 */
fun WebView.showPage(height: Int) {
    val provider = ReflectionHelpers.getField<Any>(this, "mProvider")
    val access = PrivateAccess()
    val view = proxyOf("android.webkit.WebViewProvider\$ViewDelegate", ReflectionHelpers.callInstanceMethod(provider, "getViewDelegate"),
            mapOf("setFrame" to { a -> access.super_setFrame(a[0] as Int, a[1] as Int, a[2] as Int, a[3] as Int) }))
    ReflectionHelpers.setField(this, "mProvider", proxyOf("android.webkit.WebViewProvider", provider,
            mapOf("getViewDelegate" to { _ -> view }, "getContentHeight" to { _ -> height }, "getScale" to { _ -> 1f })))
    // The next idle lays the view out through the wrapped delegate.
    requestLayout()
}
