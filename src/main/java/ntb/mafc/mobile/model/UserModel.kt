/*
 * Keeps the signed-in user's credentials and chosen customer in the "userinfo" preferences and a
 * per-day document upload counter in "numberupload", and calls FesgoAPI to log in and change
 * passwords. Network calls run on the io scheduler and report to a UserView on the main thread.
 * Passwords go through converPassMd5 before they are stored or sent, so the stored "password"
 * value is already a digest. The counter methods expect resetNumberDocumentUpload to have written
 * a "date" first; setNumberDocumentUpload only increments while that date is not in the past.
 */
package ntb.mafc.mobile.model

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.iid.FirebaseInstanceId
import fec.mobile.activity.api.FesgoAPI
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import ntb.mafc.mobile.entity.Customer
import ntb.mafc.mobile.entity.User
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.view.UserView

class UserModel {
    /**
     * Receives login results; with the no-argument constructor it stays null and the login
     * callbacks do nothing.
     */
    private var userView: UserView? = null
    private var shareUserInfo: SharedPreferences? = MainApplication.applicationContext().getSharedPreferences("userinfo",Context.MODE_PRIVATE)

    constructor()
    constructor(userView:UserView?) {
        this.userView = userView
    }

    fun checkLogin(user: User?){
        // The raw password is hashed here before sending. Status "1" reports success with
        // is_pwd_changed and channel, "0" reports the server msg, and any other status produces no
        // callback.
        MainApplication.client.create(FesgoAPI::class.java).isLogin(user?.fullname,converPassMd5(user?.password),user?.security,user?.req_id)
                .subscribeOn(
                        Schedulers.io()
                ).observeOn(
                        AndroidSchedulers.mainThread()
                )
                .subscribe({
                    when(it.status){
                        "1" -> this.userView?.loginSuccess(it?.is_pwd_changed,it.channel)
                        "0" -> this.userView?.loginFail(it.msg)
                    }
                },{
                    // Errors that carry a message show the localized errordataserver text, or an
                    // empty string if that text is null; errors without a message show an empty
                    // string.
                    if(it?.message!=null){
                        this.userView?.loginFail(MainApplication.locale.errordataserver?:"")
                    }else{
                        this.userView?.loginFail("")
                    }
                })
    }

    val infoUser: User
        /**
         * The JvmName is needed because this getter would otherwise compile to getInfoUser() and
         * clash with the function below.
         */
        @JvmName("infoUserProperty") get() = getInfoUser()

    fun getInfoUser(): User{
        val isLogin = shareUserInfo?.getBoolean("islogin",false)
        // The password read back is the stored digest, and the token is whatever
        // FirebaseInstanceId currently holds.
        val user = User(shareUserInfo?.getString("username",""), shareUserInfo?.getString("password",""), shareUserInfo?.getString("sercurity",""),FirebaseInstanceId.getInstance().token, isLogin!!)
        user.channel = shareUserInfo?.getString("channel","")
        // is_pwd_changed takes the stored login flag, not a separately saved value.
        user.is_pwd_changed = isLogin
        return user
    }

    fun saveInfoUser(user: User?){
        val editor = shareUserInfo?.edit()
        editor?.putString("username",user?.fullname)
        editor?.putString("channel",user?.channel)
        // Setting islogin to true here is what getInfoUser later reads back; apply writes
        // asynchronously.
        editor?.putString("password",converPassMd5(user?.password))
        editor?.putString("sercurity",user?.security)
        editor?.putBoolean("islogin",true)
        editor?.apply()
    }

    fun saveCustomerAndIdCustomer(customnerName: String,customerID:String){
        val editor = shareUserInfo?.edit()
        editor?.putString("customername",customnerName)
        editor?.putString("customerid",customerID)
        editor?.apply()
    }

    fun getCustomerAndIdCustomer(): Customer{
        val customer = Customer()
        customer.customerName = shareUserInfo?.getString("customername","")
        customer.customerID = shareUserInfo?.getString("customerid","")
        return customer
    }

    fun checkLogined(){
        // Resends the stored, already-hashed password without hashing it again, and passes the
        // Firebase token in the fourth position.
        MainApplication.client.create(FesgoAPI::class.java).isLogin(
                shareUserInfo?.getString("username",""),shareUserInfo?.getString("password",""), shareUserInfo?.getString("sercurity",""), FirebaseInstanceId.getInstance().token)
                .subscribeOn(
                        Schedulers.io()
                ).observeOn(
                        AndroidSchedulers.mainThread()
                )
                .subscribe({
                    // Every response reaches loginSuccess, with status passed where checkLogin
                    // passes channel.
                    this.userView?.loginSuccess(it?.is_pwd_changed,it.status)
                },{
                    if(it?.message!=null){
                        this.userView?.loginFail(MainApplication.locale.errordataserver?:"")
                    }else{
                        this.userView?.loginFail("")
                    }
                })
    }

    // MD5 hex digest of the first passs.length bytes of the UTF-8 form (all of it for ASCII; the stored
    // and server-side digests rest on this), left-padded with zeros to 32 characters
    private  fun converPassMd5(passs: String?): String?{
       var passs  = passs
        try {
            val digest = MessageDigest.getInstance("MD5")
            // A null password throws a NullPointerException at passs!!, which the catch below does
            // not handle.
            digest.update(passs?.toByteArray(), 0, passs!!.length)
            // Signum 1 reads the 16 digest bytes as a positive number. toString(16) drops leading
            // zeros, so a digest starting with 0x0a yields 31 characters, and the loop pads it
            // back to 32.
            passs = BigInteger(1, digest.digest()).toString(16)
            while (passs!!.length < 32) {
                passs = "0$passs"
            }
        } catch (e: NoSuchAlgorithmException) {
            // If MD5 is unavailable, the input is returned unchanged.
            e.printStackTrace()
        }
        return passs
    }

    fun setNumberDocumentUpload(isQDE: Boolean){
        val dateFomart = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH )
        var c = Calendar.getInstance()
        val formattedDate = dateFomart.format(c.getTimeInMillis())
        val  sharedPreferences = MainApplication.applicationContext().getSharedPreferences("numberupload",Context.MODE_PRIVATE)
        val number = sharedPreferences.getInt("numberdoc",1)
        val qde = sharedPreferences.getInt("numberdocQDE",1)
        // With no stored date, the default is today, so the difference is 0 and the increment
        // still happens.
        val date = sharedPreferences.getString("date",formattedDate)
        val editor = sharedPreferences.edit()
        val dateDifference = getDifferenceDate(date)
        // A stored date of today gives 0, so the matching counter is incremented. Once a full day
        // has passed, neither counter changes until resetNumberDocumentUpload runs.
        if(dateDifference<=0){
            if(isQDE) {
                editor.putInt("numberdocQDE",qde+1)
            }else{
                editor.putInt("numberdoc",number+1)
            }
        }
        editor.apply()
    }

    // Whole days elapsed since the given yyyy-MM-dd date
    private fun getDifferenceDate(strDate: String): Long {
        var  dFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        var today = Date()
        val validityDate: Date? = try {
            dFormat.parse(strDate)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
        // A date that fails to parse leaves validityDate null, and the !! throws here.
        val differenceMilis = today.getTime() - validityDate!!.getTime();
        // The parsed date is local midnight and the division truncates. At 18:00 on the same day
        // this gives 64,800,000 / 86,400,000 = 0. Yesterday's date read at 10:00 gives 34 hours,
        // which is 1.
        val days = differenceMilis/(60*60*1000*24);
        return days
    }

    fun resetNumberDocumentUpload(){
        val dateFomart = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        var c = Calendar.getInstance()
        val formattedDate = dateFomart.format(c.getTimeInMillis())
        val  sharedPreferences = MainApplication.applicationContext().getSharedPreferences("numberupload",Context.MODE_PRIVATE)
        val date = sharedPreferences.getString("date","")
        val editor = sharedPreferences.edit()
        // On the first run this only records today and leaves both counters at their default of 1.
        // Later it resets both counters and the date once at least one whole day has passed.
        when(date){
            "" -> editor.putString("date",formattedDate)
            else -> {
                if(getDifferenceDate(date) >0){
                    editor.putInt("numberdoc",1)
                    editor.putInt("numberdocQDE",1)
                    editor.putString("date",formattedDate)
                }
            }
        }
        editor.apply()
    }

    /**
     * Before anything has been stored, this returns 1.
     */
    fun getNumberDocumentUpload(isQDE:Boolean): Int{
        val sharedPreferences = MainApplication.applicationContext().getSharedPreferences("numberupload",Context.MODE_PRIVATE)
        if(isQDE) {
            return sharedPreferences.getInt("numberdocQDE",1)
        }else{
            return sharedPreferences.getInt("numberdoc",1)
        }
    }

    fun checkMatchCurrentPass(inputPass: String?): Boolean{
        var pass = this.shareUserInfo?.getString("password","")
        // Compares digests. After clearUserLogin the stored value is empty, so any input whose
        // digest is computed fails.
        if(pass == converPassMd5(inputPass)){
            return true
        }
        return false
    }

    fun updatePassword(password: String?){
        val editor = this.shareUserInfo?.edit()
        editor?.putString("password", converPassMd5(password))
        editor?.apply()
   }

    fun isValidPassword(password: String): Boolean {
        val pattern: Pattern
        val matcher: Matcher
        // Requires at least 8 non-whitespace characters, including an uppercase letter, a
        // lowercase letter, a digit and one of @#$%^&+=. For example, "Abcdef1@" matches, while
        // "Abcdefg1" fails because it has no special character.
        val PASSWORD_PATTERN = "^(?=.*[A-Z])(?=.*[a-z])(?=.*[@#$%^&+=])(?=.*[0-9])(?=\\S+\$).{8,}\$"
        pattern = Pattern.compile(PASSWORD_PATTERN)
        matcher = pattern.matcher(password)
        return matcher.matches()
    }

    /**
     * Reports to the userView argument, not the field. The stored digest changes only on status
     * "1"; status "0" and errors both call changePasswordFail, and other statuses produce no
     * callback.
     */
    fun changePassword(newpassword: String?, userView: UserView?) {
        var user = this.shareUserInfo?.getString("username","")
        MainApplication.client.create(FesgoAPI::class.java).changePassword(user, converPassMd5(newpassword)).subscribeOn(
                Schedulers.io()
        ).observeOn(
                AndroidSchedulers.mainThread()
        )
                .subscribe({
                    when(it.status){
                        "0" -> userView?.changePasswordFail()
                        "1" -> {
                            this.shareUserInfo?.edit()?.putString("password", converPassMd5(newpassword))?.apply()
                            userView?.changePasswordSuccess()
                        }
                    }

                },{
                    userView?.changePasswordFail()
                })
    }


    /**
     * Leaves "sercurity", "channel" and the customer entries in place; only the username, password
     * and login flag are cleared.
     */
    fun clearUserLogin() {
        val editor = this.shareUserInfo?.edit()
        editor?.putString("username","")
        editor?.putString("password","")
        editor?.putBoolean("islogin",false)
        editor?.apply()
    }

}
