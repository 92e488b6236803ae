package ntb.mafc.mobile.activity

import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Toast

import ntb.mafc.mobile.fragment.DialogFragment
import ntb.mafc.mobile.manager.MainApplication

/**
 * Runs js after every finished page. The loading dialog is dismissed on finish and on an error of
 * the page itself.
 */
class WebViewClient (val js: String?, val dialog: DialogFragment) : android.webkit.WebViewClient(){
    /**
     * Creates one style sheet per page. The typeof check stops a second run on the same page from
     * adding another one.
     */
    private val CREATE_CUSTOM_SHEET =  "if (typeof(document.head) != 'undefined' && typeof(customSheet) == 'undefined') {" +
            "var customSheet = (function() {" +
            // Create the <style> tag
            "var style = document.createElement(\"style\");" +
            "style.appendChild(document.createTextNode(\"\"));" +
            // Add the <style> element to the page
            "document.head.appendChild(style);" +
            "return style.sheet;" +
            "})();" +
            "}"

    /** Inject CSS rules into webView */
    fun injectCssIntoWebView(webView: WebView?, vararg cssRules: String) {
        val cssRuleBuilder = StringBuilder()
        // A "javascript:" URL makes loadUrl run the script.
        cssRuleBuilder.append("javascript:")
        cssRuleBuilder.append(CREATE_CUSTOM_SHEET)
        cssRuleBuilder.append("if (typeof(customSheet) != 'undefined') {")
        var index = 0
        for (rule in cssRules) {
            // Each rule is wrapped in single quotes as-is, so it must contain no single quote.
            // Rules are inserted at 0, 1, 2…, for example insertRule('a', 0);insertRule('b', 1).
            cssRuleBuilder.append("customSheet.insertRule('")
            cssRuleBuilder.append(rule)
            cssRuleBuilder.append("', ")
            cssRuleBuilder.append(index++)
            cssRuleBuilder.append(");")
        }
        cssRuleBuilder.append("}")
        webView?.loadUrl(cssRuleBuilder.toString())
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        try {
            injectCssIntoWebView(view,
                    "body { background: yellow !important; }",
                    ".head-login2 { width: 100% !important; }",
                    ".head-login { width: 100% !important; }")
            dialog.dismissAllowingStateLoss()
        }catch (e: Exception){ }
        // This runs outside the try, so js is evaluated even if the CSS step or the dismiss
        // throws.
        view?.evaluateJavascript(js, ValueCallback<String> {

        })
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // A failed image or icon of a page that loads is no page-load error.
        if (request?.isForMainFrame != true) return
        try {
            dialog.dismissAllowingStateLoss()
            Toast.makeText(MainApplication.applicationContext(), MainApplication.locale.errorloadweb, Toast.LENGTH_SHORT).show()
        }
        catch (e: Exception){ }

    }
}
