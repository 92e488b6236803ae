/*
 * Looks up a term in a blacklist. Both the search button and the keyboard's search action run
 * checkBlacklist. It checks the input and the connection, shows a progress dialog, and asks
 * BlacklistModel for the result. The model answers through the BlacklistView callbacks
 * showBlackList or errorBlackList. Both callbacks dismiss the dialog before they show text or a
 * toast. The three fields are created in onCreate, and a search relies on them.
 */
package ntb.mafc.mobile.activity

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import ntb.mafc.mobile.R
import ntb.mafc.mobile.fragment.DialogFragment
import ntb.mafc.mobile.manager.ConfigManager
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.model.BlacklistModel
import ntb.mafc.mobile.view.BlacklistView

class BlacklistPartnerActivity : AppCompatActivity(), BlacklistView {

    var configManager: ConfigManager? = null

    var blacklistModel: BlacklistModel? = null

    var dialogFragment: DialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_blacklist_partner)

        configManager = ConfigManager()
        blacklistModel = BlacklistModel()
        dialogFragment = DialogFragment()

        findViewById<Button>(R.id.btnSearch).text = MainApplication.getLocale().search

        findViewById<TextView>(R.id.txtNameFile).text = "Blacklist/Partner"

        // Only the IME search action starts a lookup. The listener returns true for every action,
        // so the other actions are consumed with no effect.
        findViewById<EditText>(R.id.edSearch).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftKeyboard()
                checkBlacklist()
            }

            true
        }

        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { finish() }

        findViewById<Button>(R.id.btnSearch).setOnClickListener { checkBlacklist() }
    }

    private fun checkBlacklist() {
        // Input that is empty or holds only whitespace gets the error toast, and no request is
        // sent.
        if (findViewById<EditText>(R.id.edSearch).text.trim().isNotEmpty()) {
            val isConnected = configManager?.isConnectedInternet()!!

            if (isConnected == true) {
                // Any dialog left over from an earlier search is dismissed first. This way the
                // same DialogFragment instance is not shown while it is already up.
                closeDialog()
                dialogFragment?.show(supportFragmentManager, "dialog")
                // The text is passed exactly as typed, including any surrounding spaces. Only the
                // emptiness check uses the trimmed form.
                blacklistModel?.getBlackList(this, findViewById<EditText>(R.id.edSearch).text.toString())
            } else {
                Toast.makeText(this, MainApplication.getLocale().checkinternet,
                        Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, MainApplication.getLocale().errorinputtax,
                    Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Any exception from dismissing is swallowed. That lets the reset before a search and both
     * result callbacks call this whether or not the dialog is showing.
     */
    private fun closeDialog() {
        try {
            dialogFragment?.dismissAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    private fun hideSoftKeyboard() {
        val inputMethodManager: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
    }

    /**
     * Called with the lookup result. Null data leaves the result view empty.
     */
    override fun showBlackList(data: String?) {
        closeDialog()

        findViewById<TextView>(R.id.txtResult).text = data
    }

    /**
     * Called when the lookup fails. The dialog closes and the message appears as a short toast.
     */
    override fun errorBlackList(error: String?) {
        closeDialog()

        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
    }
}
