/*
 * Opens a public lookup web page in a WebView when the device is online, otherwise shows a toast
 * and closes. A script built from the card id, name and birthday intent extras is handed, along
 * with a progress dialog, to the custom WebViewClient. The capture button draws the page's full
 * content height into a bitmap and saves it as a timestamped JPEG in the parent folder passed in
 * the intent. It then shows a success toast and closes.
 */
package ntb.mafc.mobile.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView
import android.widget.Toast
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import kotlinx.android.synthetic.main.layout_heath_insurance.*
import ntb.mafc.mobile.R
import ntb.mafc.mobile.fragment.DialogFragment
import ntb.mafc.mobile.manager.ConfigManager
import ntb.mafc.mobile.manager.FileManager
import ntb.mafc.mobile.manager.LocaleManager
import ntb.mafc.mobile.manager.MainApplication
import org.json.JSONObject

class HeathInsuranceActivity : AppCompatActivity() {
    var configManager: ConfigManager?=null
    var parentFolder:String?=null
    var fileManager: FileManager?=null
    var locale: LocaleManager?=null
    /**
     * The bitmap is compressed at JPEG quality 80. The millisecond timestamp keeps each capture's
     * file name distinct, and use closes the stream even when compress throws.
     */
    public fun capture()
    {
        webview.isDrawingCacheEnabled=true
        val bitmap = viewToBitmap(webview)
        val directory=fileManager?.createFolder(parentFolder.toString())
        val fileImage=File("${directory?.absolutePath}/screenshootBHYT_${Calendar.getInstance().timeInMillis}.jpg")
        FileOutputStream(fileImage).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        Toast.makeText(applicationContext,locale?.saveimagesuccess,Toast.LENGTH_SHORT).show()
        finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_heath_insurance)
         configManager = ConfigManager()
        if(configManager?.isConnectedInternet() == true)
        {
            val idHeath=intent.getStringExtra("idheath")
            val usernameHeath=intent.getStringExtra("usernameheath")
            val birthday=intent.getStringExtra("birthday")
            // This screen reads the folder under the key "parentFolder", which is the key
            // GalleryActivity puts in its bundle.
            parentFolder=intent.getStringExtra("parentFolder")
            locale=MainApplication.locale
            fileManager=FileManager(this)
            val dialog = DialogFragment()
            // fills the lookup form fields once the page has loaded
            val js = "javascript:(function(){ "+
                    "document.getElementById('txtMaThe').value = "+JSONObject.quote(idHeath.toString())+";"+
                    " document.getElementById('txtHoTen').value = "+JSONObject.quote(usernameHeath.toString())+";"+
                    " document.getElementById('txtNgaySinh').value = "+JSONObject.quote(birthday.toString())+";}())"
            webview.settings.userAgentString="Mozilla/5.0 (iPhone; CPU iPhone OS 8_3 like Mac OS X) AppleWebKit/600.14 (KHTML, like Gecko) Mobile/12F70"
            webview.settings.javaScriptEnabled=true
            webview.settings.useWideViewPort=true
            webview.settings.loadWithOverviewMode=true
            webview.settings.setSupportZoom(true)
            webview.settings.builtInZoomControls=true
            webview.settings.displayZoomControls=true
            // The dialog is shown before loading starts, and the client receives it along with the
            // script.
            dialog.show(supportFragmentManager,"dialog")
            webview.webViewClient = WebViewClient(js,dialog)
            webview.loadUrl("https://baohiemxahoi.gov.vn/tracuu/pages/tra-cuu-thoi-han-su-dung-the-bhyt.aspx")
            btnCapture.setOnClickListener { capture() }
        }else
        {
            Toast.makeText(this, MainApplication.locale.checkinternet, Toast.LENGTH_SHORT).show()
            finish()
        }
    }
    fun viewToBitmap(v: WebView): Bitmap {
        // Height is the whole page scaled to screen pixels, not just the visible part. For
        // example, contentHeight 2000 at scale 1.5 gives a 3000-pixel-tall bitmap. Width is the
        // view's own width. If either value is 0, createBitmap throws IllegalArgumentException.
        val height = (v.contentHeight * v.scale).toInt()
        val bitmap = Bitmap.createBitmap(v.width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        v.draw(canvas)
        return bitmap
    }
}
