/*
 * Collects three fields as typed, without validating or trimming them. It forwards them to
 * HeathInsuranceActivity as intent extras, together with the parentFolder argument read in
 * onCreateView, and then closes itself.
 */
package ntb.mafc.mobile.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.HeathInsuranceActivity
import ntb.mafc.mobile.manager.MainApplication

/**
 * a simple [DialogFragment] subclass.
 */
class DialogHeathFragment : android.support.v4.app.DialogFragment() {
    var parentFolder: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        parentFolder = arguments?.getString("parentFolder")
        return inflater.inflate(R.layout.dialog_heath_insurance, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.requireView().findViewById<EditText>(R.id.edIDHeathInsurance).hint = MainApplication.locale.idheath
        this.requireView().findViewById<EditText>(R.id.edUserNameHeath).hint = MainApplication.locale.customername
        this.requireView().findViewById<EditText>(R.id.edBirthDay).hint = MainApplication.locale.birthday
        this.requireView().findViewById<Button>(R.id.btnAgree).text = MainApplication.locale.ok


        // The texts go out under the keys usernameheath, idheath, birthday and parentFolder; an
        // empty field is sent as an empty string, and parentFolder is null when no argument was
        // given.
        view.findViewById<Button>(R.id.btnAgree).setOnClickListener {
            if(activity != null) {
                activity?.startActivity(Intent(activity,HeathInsuranceActivity::class.java)
                    .putExtra("usernameheath", view.findViewById<EditText>(R.id.edUserNameHeath).text.toString())
                    .putExtra("idheath",view.findViewById<EditText>(R.id.edIDHeathInsurance).text.toString())
                    .putExtra("birthday",this.requireView().findViewById<EditText>(R.id.edBirthDay).text.toString())
                    .putExtra("parentFolder",parentFolder))
            }
            // Runs on every click, so the dialog closes even when there is no activity and nothing
            // was started.
            this.dismissAllowingStateLoss()
        }

    }

}
