/*
 * A startup screen that initialises Firebase and then either opens a notification or decides where
 * the user should log in. When the intent has a non-empty "message" extra, the splash opens
 * DetailNotificationActivity and finishes. Otherwise checkLogin asks userModel to verify the login
 * while online, and the answer comes back through loginSuccess or loginFail. While offline, a
 * stored user with a full name goes straight to the home page. onStop finishes the activity, so it
 * closes as soon as another screen covers it.
 */
package ntb.mafc.mobile.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.TextView

import com.google.firebase.FirebaseApp

import ntb.mafc.mobile.R
import ntb.mafc.mobile.entity.User
import ntb.mafc.mobile.manager.ConfigManager
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.model.UserModel
import ntb.mafc.mobile.view.UserView

class SplashScreen : AppCompatActivity(), UserView {

    var userModel: UserModel? = null
    var user: User? = null
    var configManager: ConfigManager? = null

    private fun checkLogin(){
        // If the device is offline and the stored user has no full name, nothing is started and
        // the splash stays on screen.
        if(configManager?.isConnectedInternet()!!){
            if(userModel != null) userModel?.checkLogined()
        }
        else if(this.user?.fullname != "" && user?.fullname != null) goToHomePage()
    }

    private fun getNotification(bundle: Bundle){
        try {
            val intent = Intent(this, DetailNotificationActivity::class.java)
            // The message is passed on under the key "dulieu". If starting the activity throws,
            // finish is skipped and the splash stays open.
            intent.putExtra("dulieu", bundle.getString("message"))
            intent.putExtra("isSplashScreen", true)
            startActivity(intent)
            finish()
        }catch (e: Exception){ }
    }

    private fun goToHomePage(){
        val intent = Intent(this, HomePageActivity::class.java)
        startActivity(intent)
    }
    override fun loginSuccess(isChangePass: Boolean?, channel: String?) {
        // Channel "0" opens login and "1" opens the home page. Any other value opens nothing, but
        // the splash still finishes.
        when(channel){
            "0" -> startActivity(Intent(this, LoginActivity::class.java))
            "1" -> goToHomePage()
        }
        finish()
    }
    override fun loginFail(message: String?){
        // The splash is not finished here. onStop finishes it once the login screen covers it.
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
    }
    override fun changePasswordSuccess() {}
    override fun changePasswordFail() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseApp.initializeApp(this)
        setContentView(R.layout.layout_splashscreen)
        userModel = UserModel(this)
        configManager = ConfigManager()
        this.user = userModel?.infoUser
        this.findViewById<TextView>(R.id.txtLabelSplashscreen).text = MainApplication.locale.checkingautologin
        val extrasIntent = intent.extras
        if(extrasIntent != null){
            if(extrasIntent.getString("message") != null && extrasIntent.getString("message") != ""){
                getNotification(extrasIntent)
            }
            else checkLogin()
        }
        else checkLogin()
    }

    override fun onStop() {
        super.onStop()
        finish()
    }
}
