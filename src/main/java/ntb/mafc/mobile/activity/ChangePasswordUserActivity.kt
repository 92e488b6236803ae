/*
 * Lets a signed-in user change the password by giving the current one and the new one twice.
 * changePassword checks the fields in a fixed order and stops at the first failure with a message.
 * Only when every check passes does it hand the new password to UserModel, with this activity as
 * the UserView. changePasswordSuccess closes the screen and changePasswordFail keeps it open.
 * Labels are set in onResume, so they are refreshed each time the screen comes back.
 */
package ntb.mafc.mobile.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

import kotlinx.android.synthetic.main.layout_changepassword_user.*

import ntb.mafc.mobile.R
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.model.UserModel
import ntb.mafc.mobile.view.UserView

class ChangePasswordUserActivity : AppCompatActivity(), UserView {
    var userModel: UserModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_changepassword_user)
        userModel = UserModel()

        btnSavePassword.setOnClickListener {
            changePassword()
        }

        btnBack.setOnClickListener {
            finish()
        }
    }

    private fun changePassword() {
        val newPass = edNewPassword.text.toString()
        val reNewPass = edReEnCurrentPassword.text.toString()
        // True when the current password has any non-blank character, so a field holding only
        // spaces is treated as empty.
        val checkCurrentEmpty = edCurrentPassword.text.trim().length > 0
        if (checkCurrentEmpty) {
            if (!(userModel?.checkMatchCurrentPass(edCurrentPassword.text.toString())!!)) {
                Toast.makeText(applicationContext, MainApplication.locale.erroldpassmatch, Toast.LENGTH_SHORT).show()
                return
            }
            if (!userModel?.isValidPassword(newPass)!!) {
                Toast.makeText(applicationContext, MainApplication.locale.errorpatternpassword, Toast.LENGTH_SHORT).show()
                return
            }
            if (edCurrentPassword.text.toString() == newPass) {
                Toast.makeText(applicationContext, MainApplication.locale.errormatcholdpass, Toast.LENGTH_SHORT).show()
                return
            }
            // The empty-password message is reached only when isValidPassword has accepted a blank
            // new password and both new fields are blank.
            if (newPass.trim().isBlank()) {
                if (reNewPass.trim().isBlank()) {
                    Toast.makeText(applicationContext, MainApplication.locale.emptypassword, Toast.LENGTH_SHORT).show()
                    return
                }
            }
            // This is an exact comparison without trimming, so a re-entry with a trailing space
            // fails with errorrepass.
            if (reNewPass != newPass) {
                Toast.makeText(applicationContext, MainApplication.locale.errorrepass, Toast.LENGTH_SHORT).show()
                return
            }
            userModel?.changePassword(newPass, this)
        } else {
            Toast.makeText(applicationContext, MainApplication.locale.errorinputoldpassword, Toast.LENGTH_SHORT).show()
        }
    }

    private fun setLanguage() {
        btnSavePassword.text = MainApplication.locale.save
        txtCurrentPassword.text = MainApplication.locale.currentpassword
        txtReEnCurrentPassword.text = MainApplication.locale.reenternewpassword
        txtNewPassword.text = MainApplication.locale.enternewpassword
        txtTitle.text = MainApplication.locale.changepassword
    }

    override fun onResume() {
        super.onResume()
        setLanguage()
    }

    override fun loginSuccess(isChangePass: Boolean?, channel: String?) {

    }

    override fun loginFail(message: String?) {

    }

    override fun changePasswordSuccess() {
        // The toast uses the application context, so it still shows after finish closes the
        // activity.
        finish()
        Toast.makeText(applicationContext, MainApplication.locale.updatesuccess, Toast.LENGTH_SHORT).show()
    }

    override fun changePasswordFail() {
        Toast.makeText(applicationContext, MainApplication.locale.errorchangepassword, Toast.LENGTH_SHORT).show()
    }
}
