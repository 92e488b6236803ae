/*
 * Shows a small form asking for a customer ID and checks its length locally. If the device is
 * online, it passes the ID to DeferModel.checkDupCMNDSGB, with this fragment as the DeferView that
 * receives the result. Before the call it shows the package's loading DialogFragment on the
 * hosting HomePageActivity, then dismisses itself. The result callbacks passCMNDSGB and
 * errorDupCMNDSGB close that loading dialog and toast through the application context rather than
 * this fragment's context. The other DeferView callbacks are left empty.
 */
package ntb.mafc.mobile.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.HomePageActivity
import ntb.mafc.mobile.entity.Defer
import ntb.mafc.mobile.manager.ConfigManager
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.model.DeferModel
import ntb.mafc.mobile.view.DeferView

/**
 * a simple [DialogFragment] subclass.
 */
class DialogCheckCMNDFragment : android.support.v4.app.DialogFragment(),
                                        DeferView {
    
    /**
     * Created in onViewCreated and used only to start the duplicate check when OK passes every
     * local check.
     */
    var deferModel: DeferModel? = null
    var parentFolder: String? = null
    var configManager: ConfigManager? = null
    /**
     * The loading dialog shown while the check runs; it stays up until passCMNDSGB or
     * errorDupCMNDSGB dismisses it through closeDialog.
     */
    var dialogFragment: DialogFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        parentFolder = arguments?.getString("parentFolder")
        return inflater.inflate(R.layout.dialog_check_cmnd, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.deferModel = DeferModel()
        configManager = ConfigManager()
        dialogFragment = DialogFragment()

        this.requireView().findViewById<TextView>(R.id.txtTitle).text = MainApplication.locale.checkcmnd
        this.requireView().findViewById<EditText>(R.id.edCustomerID).hint = MainApplication.locale.customerid
        this.requireView().findViewById<Button>(R.id.btnAgree).text = MainApplication.locale.ok


        view.findViewById<Button>(R.id.btnAgree).setOnClickListener {
            var idCustomer = this.requireView().findViewById<EditText>(R.id.edCustomerID).text.toString().trim()


            // There are three rejection paths, each with its own toast: empty input gives
            // errorinputcmnd, a length other than 9 or 12 gives erroridcustomer, and no connection
            // gives checkinternet; only an ID passing all three reaches the model.
            if(idCustomer != ""){
                if(checkCMND(this.requireView().findViewById<EditText>(R.id.edCustomerID).text.toString().trim()))
                {
                    // check Internet
                    if(configManager != null && configManager!!.isConnectedInternet()) {
                        // show dialogFragment
                        dialogFragment?.show((this.context as HomePageActivity).supportFragmentManager,"dialog")

                        // The outcome comes back through passCMNDSGB or errorDupCMNDSGB on this
                        // fragment.
                        deferModel?.checkDupCMNDSGB(this, idCustomer)

                        // This form closes right after the request starts, while the loading
                        // dialog shown above stays open until a result callback closes it.
                        this.dismissAllowingStateLoss()
                    } else {
                        Toast.makeText(MainApplication.applicationContext(),MainApplication.locale.checkinternet,Toast.LENGTH_SHORT).show()
                    }

                }
                else
                    Toast.makeText(MainApplication.applicationContext(),MainApplication.locale.erroridcustomer,Toast.LENGTH_SHORT).show()
            } else
                Toast.makeText(MainApplication.applicationContext(),MainApplication.locale.errorinputcmnd,Toast.LENGTH_SHORT).show()

        }


    }

    /**
     * Only the length counts, not the characters, so any 9-character text passes while a
     * 10-character one fails; the caller trims first, so surrounding spaces do not count.
     */
    private fun checkCMND(cmnd : String) : Boolean{
        return  cmnd.length == 9 || cmnd.length == 12

    }

    override fun idf1CanDefer() {
        // do nothing
    }

    override fun checkDeferCMNDSGBSuccess() {
        // do nothing
    }

    override fun showDataDefer(requestCode: Int?, defer: Defer?) {
        // do nothing
    }

    override fun checkDeferFail(message: String?) {
        // do nothing
    }

    override fun passCMNDSGB() {
        closeDialog()

        // Toast show message
        Toast.makeText(MainApplication.applicationContext(),MainApplication.locale.validcmnd,Toast.LENGTH_SHORT).show()
    }

    override fun errorDupCMNDSGB(reason : String?) {
        // close Dialog Fragment
        closeDialog()

        // A reason of exactly "NOT OK" is replaced by the localized invalidcmnd text; any other
        // reason is shown as received.
        var message = reason
        if(message == "NOT OK"){
            message = MainApplication.locale.invalidcmnd.toString()
        }
        // Toast show message
        Toast.makeText(MainApplication.applicationContext(),message,Toast.LENGTH_SHORT).show()
    }

    /**
     * Dismisses the loading dialog allowing state loss and discards any exception the dismissal
     * throws, so both result callbacks always go on to show their toast.
     */
    private fun closeDialog(){
        try {
            if( dialogFragment != null)
                dialogFragment?.dismissAllowingStateLoss()

        }catch (ex : Exception){

        }
    }
}
