/*
 * Shows the signed-in user's sales code and channel above a menu of account actions, all handled
 * by one click listener. onCreateView inflates the layout. onActivityCreated then builds the file
 * and user helpers, fills the header text and registers this fragment as listener on the eleven
 * buttons. onStart sets button labels from the current locale. Most actions start another activity
 * through the host activity with request code 122; the rest open dialogs, a PDF viewer or log the
 * user out. Clicks rely on the helpers that onActivityCreated creates.
 */
package ntb.mafc.mobile.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import java.io.File

import kotlinx.android.synthetic.main.layout_fragment_user_info.view.*

import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.AboutActivity
import ntb.mafc.mobile.activity.BlacklistPartnerActivity
import ntb.mafc.mobile.activity.ChangeLanguageAcitivy
import ntb.mafc.mobile.activity.ChangePasswordUserActivity
import ntb.mafc.mobile.activity.DeferUploadedActivity
import ntb.mafc.mobile.activity.HistoryActivity
import ntb.mafc.mobile.activity.HomePageActivity
import ntb.mafc.mobile.activity.LoginActivity
import ntb.mafc.mobile.manager.FileManager
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.model.UserModel

class FragmentUserInfo : Fragment(), View.OnClickListener {


    /**
     * Both helpers stay null until onActivityCreated runs; onClick reaches them only through safe
     * calls, so an earlier click silently skips them.
     */
    var userModel : UserModel ?= null
    var fileManager: FileManager?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_fragment_user_info, container, false)
    }


    /**
     * view is non-null here because onCreateView has already returned the inflated layout, which
     * is what makes the view!! calls below hold.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        fileManager= FileManager(context!!)
        userModel= UserModel()
        var userInfo= userModel?.getInfoUser()
        // If getInfoUser returns null, the template renders the literal text null, e.g. "label :
        // null".
        view!!.txtUserName.text="${MainApplication.locale.salecode} : ${userInfo?.fullname}"
        view!!.txtChannel.text="${MainApplication.locale.channel} : ${userInfo?.channel}"

        view!!.btnChangeLaguage.setOnClickListener(this)
        view!!.btnChangePassword.setOnClickListener(this)
        view!!.btnHelp.setOnClickListener(this)
        view!!.btnLogout.setOnClickListener(this)
        view!!.btnAbout.setOnClickListener(this)
        view!!.btnCIB.setOnClickListener(this)
        view!!.btnCheckBlackList.setOnClickListener(this)
        view!!.btnSercurityKey.setOnClickListener(this)
        view!!.btnCheckCMND.setOnClickListener(this)
        view!!.btnHistory.setOnClickListener(this)
        view!!.btnDeferUploaded.setOnClickListener(this)

    }
    /**
     * The view id selects the action; a null view or an unlisted id matches no branch and does
     * nothing.
     */
    override fun onClick(v: View?)
    {
        when(v?.id){
            R.id.btnChangePassword->{
                // Started from the host activity, so the result with code 122 reaches that
                // activity's onActivityResult, not this fragment's.
                activity?.startActivityForResult(Intent(context,ChangePasswordUserActivity::class.java),122)
            }
            R.id.btnChangeLaguage->{
                activity?.startActivityForResult(Intent(context,ChangeLanguageAcitivy::class.java),122)
            }
            R.id.btnLogout->{
                // Stored login data is cleared before the login screen opens; the isLogout extra
                // tells that screen it came from a logout, and finishing the host keeps Back from
                // returning here.
                userModel?.clearUserLogin()
                startActivity(Intent(context,LoginActivity::class.java).putExtra("isLogout",true))
                activity?.finish()
            }
            R.id.btnHelp->{
                // The guide is copied out of assets first so the file below exists under
                // filesDir/masgo; the FileProvider authority must match the provider declared in
                // the manifest.
                fileManager?.copyFileFromAsset()
                var file= File("${context?.filesDir}/masgo/userguide.pdf")
                var path = FileProvider.getUriForFile(context!!, "ntb.mafc.mobile", file)
                var intent: Intent = Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(path, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.flags=Intent.FLAG_GRANT_READ_URI_PERMISSION;
                // Starting the intent fails when no app can view PDFs; the catch turns that into a
                // short localized toast instead of a crash.
                try
                {
                    activity?.startActivityForResult(intent,122)
                }
                catch (e: Exception)
                {
                    Toast.makeText(MainApplication.applicationContext(),MainApplication.locale.errorpdf, Toast.LENGTH_SHORT).show()
                }

            }
            R.id.btnAbout->{
                activity?.startActivityForResult(Intent(context,AboutActivity::class.java),122)
            }
            R.id.btnCIB->{
                var dialog=DialogCIBFragment()
                // The cast requires the fragment to be hosted by HomePageActivity; any other host
                // throws ClassCastException.
                dialog.show((context as HomePageActivity).supportFragmentManager,"dialogCIB")
            }
            R.id.btnHistory->{
                activity?.startActivityForResult(Intent(context,HistoryActivity::class.java),122)
            }
            R.id.btnDeferUploaded->{
                activity?.startActivityForResult(Intent(context,DeferUploadedActivity::class.java),122)
            }
            R.id.btnCheckBlackList->{
                activity?.startActivityForResult(Intent(context, BlacklistPartnerActivity::class.java),122)
            }
            R.id.btnSercurityKey->{
                showSecurityKey()
            }
            R.id.btnCheckCMND->{
                var dialog= DialogCheckCMNDFragment()
                dialog.show((context as HomePageActivity).supportFragmentManager,"dialogcheckcmnd")
            }
        }
    }
    /**
     * The positive button's handler is empty, so pressing it only dismisses the dialog.
     */
    private fun showPopUp(title:String,mess:String)
    {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context!!)
        builder.setTitle(title)
        builder.setMessage(mess)
        builder.setPositiveButton(MainApplication.locale.ok) { dialog, which ->  }
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }
    private fun showSecurityKey()
    {
        var sharedRef = MainApplication.applicationContext().getSharedPreferences("SaigonBPO_Login_Preferences", Context.MODE_PRIVATE)
        // With no saved registerKey the default empty string is shown as a blank message.
        var securityKey=sharedRef.getString("registerKey","")
        showPopUp(MainApplication.locale.sercurity,securityKey)
    }
    /**
     * onStart runs again whenever the fragment returns to view, so labels pick up a language
     * chosen in the language activity.
     */
    override fun onStart() {
        super.onStart()
        changeLanguage()
    }
    private fun changeLanguage()
    {
        view!!.btnChangeLaguage.text=MainApplication.locale.changelanguage
        view!!.btnHelp.text=MainApplication.locale.help
        view!!.btnLogout.text=MainApplication.locale.logout
        view!!.btnAbout.text=MainApplication.locale.about
        view!!.btnChangePassword.text=MainApplication.locale.changepass
        view!!.btnCIB.text=MainApplication.locale.accountcib
        view!!.btnSercurityKey.text=MainApplication.locale.sercurity
        view!!.btnCheckCMND.text=MainApplication.locale.checkcmnd
        view!!.btnHistory.text=MainApplication.locale.history
        view!!.btnDeferUploaded.text=MainApplication.locale.derferuploaded
    }

}
