/*
 * Provides a loading dialog. onCreateDialog builds an AlertDialog from the dialog_fragment layout,
 * keeps its progress TextView and starts it with the loading text. changeText can later replace
 * that text from any thread.
 */
package ntb.mafc.mobile.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import ntb.mafc.mobile.R
import ntb.mafc.mobile.manager.LocaleManager
import ntb.mafc.mobile.view.DialogChangeView

/**
 * a simple [DialogFragment] subclass.
 */
class DialogFragment : android.support.v4.app.DialogFragment(), DialogChangeView {
    var textView : TextView? = null
    var locale : LocaleManager? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        locale = LocaleManager()
        val builder = AlertDialog.Builder(context)
        val inflater = activity!!.layoutInflater
        val view = inflater.inflate(R.layout.dialog_fragment, null)
        builder.setView(view)

        val dialog = builder.create()
        textView = view.findViewById(R.id.txtTextProgress)
        textView?.text = locale?.loading

        return dialog
    }


    /**
     * Posts the update to the UI thread through the host activity; if there is no activity, or the
     * dialog was never created so textView is null, the text does not change.
     */
    override fun changeText(text: String?) {
        this.activity?.runOnUiThread(
            fun() {
                textView?.text = text
            }
        )

    }
}
