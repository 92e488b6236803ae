/*
 * Runs the login screen and receives the outcome through the UserView callbacks. A ten-character
 * device key is created once, kept in private shared preferences and shown on screen, and the same
 * key is sent with every login attempt. login puts the typed credentials, that key, the Firebase
 * token and the stored password-changed flag into a User and hands it to UserModel.checkLogin,
 * which reports back through loginSuccess or loginFail. On success the user is saved with its
 * channel, and the screen is replaced by the home page or the change-password screen.
 */
package ntb.mafc.mobile.activity

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast
import com.google.firebase.iid.FirebaseInstanceId
import kotlinx.android.synthetic.main.layout_login.*
import ntb.mafc.mobile.R
import ntb.mafc.mobile.entity.User
import ntb.mafc.mobile.manager.ConfigManager
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.model.UserModel
import ntb.mafc.mobile.view.UserView
import android.os.Bundle
import java.security.SecureRandom

class LoginActivity : AppCompatActivity(), UserView {
    /**
     * Password-change results need no handling on this screen.
     */
    override fun changePasswordSuccess() {
    }

    override fun changePasswordFail() {
    }

    var userModel: UserModel? = null
    var user: User? = null
    /**
     * Returns the stored registerKey, or on first use builds and saves a new one, so the key stays
     * the same across launches.
     */
    private fun GenerateSercurity(): String {
        val prefs = getSharedPreferences("SaigonBPO_Login_Preferences", Context.MODE_PRIVATE)
        val key = prefs.getString("registerKey", "")
        if (key == "" || key == null) {
            val sNewKey: StringBuffer
            val random = SecureRandom()

            var randomValue: Int
            var charCode: Int
            var count = 0

            // Tạo chuỗi bậy.
            sNewKey = StringBuffer()
            while (count < 10) {
                // Maps 0..59 onto A-Z (0-25), a-z (26-51) and the digits 0-7 (52-59); for example,
                // 30 gives 30-26+'a' = 'e'.
                randomValue = Math.abs(random.nextInt()) % 60
                if (randomValue < 26) {
                    charCode = randomValue + 'A'.toInt()
                } else if (randomValue < 52) {
                    charCode = randomValue - 26 + 'a'.toInt()
                } else {
                    charCode = randomValue - 52 + '0'.toInt()
                }
                // Characters that are easy to confuse (0, I, L, O, i, l and, below, o) are
                // replaced by '9'; for example, 8 maps to 'I' and then to '9'.
                if (charCode == '0'.toInt() || charCode == 'I'.toInt() || charCode == 'L'.toInt() || charCode == 'O'.toInt() || charCode == 'i'.toInt() || charCode == 'l'.toInt()) {
                    // Cấm kị numbers
                    charCode = '9'.toInt()
                }
                if (charCode == 'o'.toInt()) {
                    // Cấm kị chữ o
                    charCode = '9'.toInt()
                }

                sNewKey.append(charCode.toChar())

                count++
            }


            val editor = prefs.edit()
            editor.putString("registerKey", sNewKey.toString()).apply()
            return sNewKey.toString()
        } else {
            return key
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_login)
        // configManager has to be created here before login runs, because login dereferences it
        // without a null check.
        configManager = ConfigManager()
        userModel = UserModel(this)
        txtSercutity.text = MainApplication.locale.sercurity+": "+GenerateSercurity()
        edUsername.hint = "${MainApplication.locale.hintusername}"
        edPassword.hint = "${MainApplication.locale.password}"
        btnLogin.text = MainApplication.locale.login
        // The stored user is read once here, and login reuses its is_pwd_changed value.
        user = userModel?.infoUser

        btnLogin.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                login()
            }
        })
    }

    var configManager: ConfigManager? = null
    fun login() {
        if (configManager!!.isConnectedInternet()) {
            progressbar.visibility = View.VISIBLE
            val username = edUsername.text.trim().toString()
            val password = edPassword.text.trim().toString()
            val security = GenerateSercurity()
            val instanceId = FirebaseInstanceId.getInstance()
            val token = instanceId.token
            val isPasswordChanged = user?.is_pwd_changed
            // Replacing user means the callbacks later save this new User rather than the stored
            // one.
            user = User(username, password, security, token, isPasswordChanged!!)
            userModel?.checkLogin(user)
        }else{
            progressbar.visibility = View.GONE
            Toast.makeText(applicationContext, MainApplication.locale.checkinternet, Toast.LENGTH_SHORT).show()
        }

    }

    private fun goToHomePage() {
        val intent = Intent(this, HomePageActivity::class.java)
        startActivity(intent)
    }

    override fun loginSuccess(isChangePass: Boolean?, channel : String?) {
        progressbar.visibility = View.GONE
        // A true flag goes straight to the home page, while false sends the user to
        // ChangePassActivity. Both paths first save the user with the channel, and finish then
        // drops the login screen from the back stack.
        if(isChangePass!!){
            user?.channel=channel
            userModel?.saveInfoUser(user)
            goToHomePage()
        }else{
            user?.channel=channel
            userModel?.saveInfoUser(user)
            val i = Intent(this, ChangePassActivity::class.java)
            startActivity(i)
        }
        finish()
    }

    override fun loginFail(message: String?) {
        progressbar.visibility = View.GONE
        // A null or blank message only hides the progress bar and shows no toast.
        if (message?.trim()?.isNotEmpty() == true){
            Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
        }
    }
}
