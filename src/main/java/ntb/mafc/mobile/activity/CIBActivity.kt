/*
 * Opens an external login page in a WebView and logs in with stored credentials. onCreate reads
 * the username and password saved under the accountcib preferences. It builds a JavaScript snippet
 * that writes them into the page's input fields, and it injects that snippet, followed by a click
 * on the submit control, when a matching page finishes loading. A progress dialog covers the load.
 * The capture button saves a snapshot of the WebView as a JPEG into a FileManager folder,
 * replacing whatever that folder held, and then closes the screen. With no connection, the screen
 * shows a toast and finishes.
 */
package ntb.mafc.mobile.activity

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.Toast

import java.io.File
import java.io.FileOutputStream
import java.util.Calendar

import ntb.mafc.mobile.R
import ntb.mafc.mobile.fragment.DialogFragment
import ntb.mafc.mobile.manager.ConfigManager
import ntb.mafc.mobile.manager.FileManager
import ntb.mafc.mobile.manager.LocaleManager
import ntb.mafc.mobile.manager.MainApplication

class CIBActivity : AppCompatActivity() {

    var configManager: ConfigManager? = null

    var parentFolder: String? = null

    var locale: LocaleManager? = null

    var fileManager: FileManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_cib)

        configManager = ConfigManager()

        // Any value other than true, including null, takes the offline branch.
        val isConnected = configManager?.isConnectedInternet()

        if (isConnected == true) {
            val sharedPreferences: SharedPreferences = MainApplication.applicationContext().getSharedPreferences(
                    "accountcib",
                    Context.MODE_PRIVATE
            )

            val userName = sharedPreferences.getString("username", "")
            val passWord = sharedPreferences.getString("password", "")

            // These fields are set only on the connected path, which is also the only path that
            // wires up the capture button.
            parentFolder = intent.getStringExtra("parentFolder")
            locale = MainApplication.getLocale()
            fileManager = FileManager(this@CIBActivity)

            // Escape backslashes and quotes so the stored values stay inside the JavaScript string literals
            val safeUserName = userName?.replace("\\", "\\\\")?.replace("'", "\\'")
            // Backslashes are doubled before quotes are escaped, so a\b'c becomes a\\b\'c. Because
            // of that order, the backslash added for the quote is not doubled again.
            val safePassWord = passWord?.replace("\\", "\\\\")?.replace("'", "\\'")

            val customJS = ("javascript:document.getElementById('pt1:it1::content').value = '"
                    + safeUserName + "';"
                    + "document.getElementById('pt1:it2::content').value = '"
                    + safePassWord + "';"
                    )

            val webSettings: WebSettings = findViewById<WebView>(R.id.webview).settings
            webSettings.userAgentString = "Mozilla/5.0 (iPhone; CPU iPhone OS 8_3 like Mac OS X) AppleWebKit/600.14 (KHTML, like Gecko) Mobile/12F70"

            // JavaScript must be enabled for the injected fill and click snippets to run.
            webSettings.javaScriptEnabled = true

            webSettings.useWideViewPort = true
            webSettings.loadWithOverviewMode = true

            webSettings.setSupportZoom(true)
            webSettings.builtInZoomControls = true
            webSettings.displayZoomControls = true

            val loginUrl = "https://cic.org.vn/ACBBox-CIC-External/faces/Login"
            // Parsed once so that each finished page can be compared against it by scheme and
            // host.
            val loginUri = Uri.parse(loginUrl)

            // Shown before loading starts, and dismissed in onPageFinished for every page, whether
            // or not the page matches.
            val dialogFragment = DialogFragment()
            dialogFragment.show(supportFragmentManager, "dialog")

            findViewById<WebView>(R.id.webview).webViewClient = (object : WebViewClient() {
                // The login is submitted once, so a failed login that reloads the page is not resent.
                var submitted = false

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    val pageUri = url?.let { Uri.parse(it) }
                    // The path is not compared. Any page with the same scheme and host triggers
                    // the fill, as long as submitted is still false.
                    if (pageUri != null && !submitted
                            && pageUri.scheme.equals(loginUri.scheme, ignoreCase = true)
                            && pageUri.host.equals(loginUri.host, ignoreCase = true)) {
                        /* JavaScript for input Username and Password */
                        view?.loadUrl(customJS)

                        /* JavaScript for submit */
                        view?.loadUrl("javascript:document.getElementById('pt1:lg1_btn1::icon').click();")
                        submitted = true
                    }

                    // Runs for every finished page, including the pages loaded after the submit,
                    // not only the login page.
                    dialogFragment.dismissAllowingStateLoss()
                }
            })

            // Loading starts only after the client is attached, so the first page finish reaches
            // onPageFinished.
            findViewById<WebView>(R.id.webview).loadUrl(loginUrl)

            findViewById<ImageButton>(R.id.btnCaptureCIC).setOnClickListener { captureCIC() }

        } else {
            Toast.makeText(this, MainApplication.getLocale().checkinternet, Toast.LENGTH_SHORT).show()

            finish()
        }
    }

    /**
     * The bitmap comes from the WebView's drawing cache, so it holds only what the view currently
     * draws, not the whole page.
     */
    fun captureCIC() {
        findViewById<WebView>(R.id.webview).isDrawingCacheEnabled = true
        val bitmap = findViewById<WebView>(R.id.webview).drawingCache

        // save to folder
        val folder: File? = fileManager?.createFolder(parentFolder + "")

        // delete files already in the folder
        val listFile = folder?.listFiles()
        // Every existing file is removed so that the folder keeps only the newest capture. A null
        // folder or a null listing skips this step.
        listFile?.let {
            for (file in it) {
                file.delete()
            }
        }

        // The current time in milliseconds gives each capture its own file name.
        val sFileName: String = "${folder?.absolutePath}/cib_${Calendar.getInstance().timeInMillis}.jpg"
        val file = File(sFileName)
        val out = FileOutputStream(file)
        // Written as JPEG at quality 80 out of 100 straight into the stream, which is closed right
        // after.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
        out.close()

        Toast.makeText(applicationContext, locale?.saveimagesuccess, Toast.LENGTH_SHORT).show()

        // The screen closes after a single capture, so another capture needs the page to be opened
        // and loaded again.
        finish()
    }
}
