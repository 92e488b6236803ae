/*
 * Forces a password change before the user can go on: the new password is checked locally, sent
 * through UserModel, and the result comes back through the UserView callbacks. changePass runs the
 * checks and only then sends the new password, keeping it in passwordSent. changePasswordSuccess
 * stores that value, sets passwordChanged and opens HomePageActivity, while changePasswordFail
 * only shows a message. onDestroy reads passwordChanged to decide whether the saved login
 * survives.
 */
package ntb.mafc.mobile.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

import kotlinx.android.synthetic.main.layout_changepass.*

import ntb.mafc.mobile.R
import ntb.mafc.mobile.manager.ConfigManager
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.model.UserModel
import ntb.mafc.mobile.view.UserView

class ChangePassActivity : AppCompatActivity(), UserView {
    var userModel: UserModel? = null
    var configManager: ConfigManager? = null
    /**
     * Leaves out the call to super, so pressing back does not close this screen.
     */
    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Removing the window background leaves only the layout's own background to be drawn.
        window.setBackgroundDrawable(null)
        setContentView(R.layout.layout_changepass)
        userModel = UserModel(this)
        configManager = ConfigManager()
        // Runs after setContentView because it writes into the layout's views.
        setLangauge()
        btnSavePassword.setOnClickListener {
            changePass()
        }
    }

    private var passwordChanged = false
    private var passwordSent: String? = null

    /**
     * Runs on every exit. Unless the change succeeded, clearUserLogin is called, so leaving this
     * screen without a new password needs a new login; a successful change keeps the login that
     * updatePassword has just stored.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!passwordChanged) userModel?.clearUserLogin()
    }

    private fun setLangauge() {
        txtTitle.text = MainApplication.locale.changepass
        txtSubTitle.text = MainApplication.locale.subtitlechangepass
        edNewPassword.hint = MainApplication.locale.enternewpassword
        edReNewPassword.hint = MainApplication.locale.reenternewpassword
        btnSavePassword.text = MainApplication.locale.save
    }


    /**
     * Checks run in this order and each stops with its own message: the pattern, sameness with the
     * current password, the internet connection, then equality of the two trimmed fields. For
     * example, "abc" with a re-entry of " abc " passes the last check because both trim to "abc".
     */
    fun changePass() {
        val validPass = userModel?.isValidPassword(edNewPassword.text.toString())
        if (validPass!!) {
            if (userModel?.checkMatchCurrentPass(edNewPassword.text.trim().toString())!!) {
                Toast.makeText(applicationContext, MainApplication.locale.errormatcholdpass, Toast.LENGTH_SHORT).show()
            } else {
                if (!configManager!!.isConnectedInternet()) {
                    Toast.makeText(applicationContext, MainApplication.locale.checkinternet, Toast.LENGTH_SHORT).show()
                    return
                }
                if (edNewPassword.text.trim().toString() != edReNewPassword.text.trim().toString()) {
                    Toast.makeText(applicationContext, MainApplication.locale.errorrepass, Toast.LENGTH_SHORT).show()
                    return
                }
                passwordSent = edNewPassword.text.toString()
                userModel?.changePassword(passwordSent, this)
            }
        } else {
            Toast.makeText(applicationContext, MainApplication.locale.errorpatternpassword, Toast.LENGTH_SHORT).show()
        }
    }

    override fun changePasswordSuccess() {
        // Stores the password that was sent, even if the field was edited while the request ran.
        userModel?.updatePassword(passwordSent)
        passwordChanged = true
        val mainIntent = Intent(this, HomePageActivity::class.java)
        startActivity(mainIntent)
        finish()
    }

    override fun changePasswordFail() {
        Toast.makeText(applicationContext, MainApplication.locale.errorchangepassword, Toast.LENGTH_SHORT).show()
    }

    /**
     * Required by UserView; this screen only acts on the password callbacks.
     */
    override fun loginSuccess(isChangePass: Boolean?, channel: String?) {
    }

    override fun loginFail(message: String?) {
    }
}
