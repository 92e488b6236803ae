/*
 * Shows a dialog where a username and password are prefilled from the "accountcib" shared
 * preferences and saved back there when confirmed. onCreateView inflates the layout. onViewCreated
 * fills the fields, sets the labels from MainApplication.getLocale() and wires the button and
 * checkbox listeners. saveAccountCIB checks and stores the pair. The read and the write use the
 * same preference file and keys, so the next opening shows what was last saved.
 */
package ntb.mafc.mobile.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.AppCompatCheckBox
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Toast

import ntb.mafc.mobile.R
import ntb.mafc.mobile.manager.MainApplication

class DialogCIBFragment : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_cib, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the keys are absent, getString returns the given default, so the fields start blank.
        val sharedPreferences = MainApplication.applicationContext()
            .getSharedPreferences("accountcib", Context.MODE_PRIVATE)
        val username = sharedPreferences.getString("username", "")
        val password = sharedPreferences.getString("password", "")

        requireView().findViewById<EditText>(R.id.edUserNameCIC).setText(username)
        requireView().findViewById<EditText>(R.id.edPasswordCIC).setText(password)

        requireView().findViewById<EditText>(R.id.edUserNameCIC).hint = MainApplication.getLocale().hintusername
        requireView().findViewById<EditText>(R.id.edPasswordCIC).hint = MainApplication.getLocale().password
        requireView().findViewById<AppCompatCheckBox>(R.id.cbShowPassword).text = MainApplication.getLocale().showpassword
        requireView().findViewById<Button>(R.id.btnAgree).text = MainApplication.getLocale().ok
        // Both fields are read at click time, so the text currently on screen is what gets saved.
        view.findViewById<Button>(R.id.btnAgree).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                saveAccountCIB(requireView().findViewById<EditText>(R.id.edUserNameCIC).text.toString(), requireView().findViewById<EditText>(R.id.edPasswordCIC).text.toString())
            }
        })

        requireView().findViewById<AppCompatCheckBox>(R.id.cbShowPassword).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
                // The plain text class shows the characters, and adding the password variation
                // masks them again.
                if (isChecked) {
                    requireView().findViewById<EditText>(R.id.edPasswordCIC).inputType = InputType.TYPE_CLASS_TEXT
                } else {
                    requireView().findViewById<EditText>(R.id.edPasswordCIC).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                }
            }
        })
    }

    private fun saveAccountCIB(username: String?, password: String?) {
        // Both values must be non-empty. Otherwise a toast reports the error, nothing is stored
        // and the dialog stays open.
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            Toast.makeText(MainApplication.applicationContext(), MainApplication.getLocale().errorusernamepassword, Toast.LENGTH_SHORT).show()
            return
        }

        val prefs = MainApplication.applicationContext().getSharedPreferences("accountcib", Context.MODE_PRIVATE)
        val edits = prefs.edit()

        edits.putString("username", username)
        edits.putString("password", password)
        // apply writes to disk in the background, so the dismissal below does not wait for the
        // write.
        edits.apply()
        // The state-loss variant lets the dismissal go through even after the host has saved its
        // state.
        dismissAllowingStateLoss()
    }
}
