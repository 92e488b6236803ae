/*
 * Shows the details of one customer notification and lets the user start a defer-document flow
 * from it. onCreate takes the notification from a JSON "dulieu" extra, or else from a parcelable
 * passed by the list screen; if neither is present it opens SplashScreen. Tapping the defer button
 * shows a dialog and asks DeferModel for defer data, looked up by app_id or by client_id.
 * DeferModel answers through the DeferView callbacks: showDataDefer stores the result and runs a
 * second check chosen by request code, and the success callbacks open DocumentActivity. The
 * activity finishes itself in onStop.
 */
package ntb.mafc.mobile.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast

import com.google.gson.Gson

import kotlinx.android.synthetic.main.layout_detail_notification.*

import ntb.mafc.mobile.R
import ntb.mafc.mobile.entity.Defer
import ntb.mafc.mobile.entity.NotificationEntity
import ntb.mafc.mobile.fragment.DialogFragment
import ntb.mafc.mobile.manager.FileManager
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.model.DashBoardModel
import ntb.mafc.mobile.model.DeferModel
import ntb.mafc.mobile.model.UserModel
import ntb.mafc.mobile.view.DeferView

class DetailNotificationActivity : AppCompatActivity(), DeferView, View.OnClickListener {
    var dialogFragment: DialogFragment? = null
    var notificationEntity: NotificationEntity? = null
    var isSplashScreen: Boolean = false
    var fileManager: FileManager? = null

    /**
     * When set, the back button only finishes this activity instead of starting another one.
     */
    var dataFromListQDE: NotificationEntity? = null

    /**
     * These request codes go to DeferModel and come back in showDataDefer, where they pick the
     * follow-up check.
     */
    private val requestDeferCMND = 111
    private val requestDeferIDF1 = 112

    var deferModel: DeferModel? = null
    var userModel: UserModel? = null
    var defer: Defer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_detail_notification)

        this.dialogFragment = DialogFragment()
        this.fileManager = FileManager(this)
        this.deferModel = DeferModel()

        this.userModel = UserModel()

        val dulieu = intent.getStringExtra("dulieu")
        this.isSplashScreen = intent.getBooleanExtra("isSplashScreen", false)
        this.dataFromListQDE = intent.getParcelableExtra("datanotifyfromlistqde")

        // Parse errors are ignored, which leaves notificationEntity null so the parcelable
        // fallback below is tried.
        try {
            this.notificationEntity = Gson().fromJson<NotificationEntity>(dulieu, NotificationEntity::class.java)
        } catch (e: Exception) {

        }

        if (this.notificationEntity != null) {
            // A null or 0 id skips the updateViewerNotification call, but the details are still
            // shown.
            if (this.notificationEntity?.id != null && this.notificationEntity?.id != 0) {
                val dashboardModel = DashBoardModel()
                dashboardModel.updateViewerNotification("", "", this.notificationEntity?.id!!)
            }
            showDetailNotification(this.notificationEntity!!)
        } else {
            if (this.dataFromListQDE != null) {
                this.notificationEntity = this.dataFromListQDE
                showDetailNotification(this.notificationEntity!!)
            } else {
                // This activity keeps running with a null notificationEntity, so the is_defer
                // check below hides the defer button.
                val intent = Intent(this@DetailNotificationActivity, SplashScreen::class.java)
                startActivity(intent)
            }
        }

        // The defer button is shown only when is_defer is exactly 1.
        if (this.notificationEntity?.is_defer != null && this.notificationEntity?.is_defer == 1) {
            btnDefer.visibility = View.VISIBLE
            btnDefer.setOnClickListener(this)
        } else {
            btnDefer.visibility = View.GONE
        }

        btnBack.setOnClickListener(this)
    }

    /**
     * Any exception from dismissing is ignored, so this can be called whether or not the dialog is
     * showing.
     */
    private fun closeDialog(){
        try{dialogFragment?.dismissAllowingStateLoss()}catch (e: Exception){}
    }

    private fun showDialog(message: String?){
        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btnDefer -> {
                // A blank app_id, or the literal text "null", counts as missing, and the lookup
                // falls back to client_id with the CMND request code.
                if(this.notificationEntity?.app_id?.trim() != null && this.notificationEntity?.app_id?.trim() != "" && this.notificationEntity?.app_id?.trim() != "null"){
                    dialogFragment?.show(supportFragmentManager, "dialog")
                    this.deferModel?.getDeferByIDF1(this, this.requestDeferIDF1, this.notificationEntity?.app_id)
                }else{
                    dialogFragment?.show(supportFragmentManager, "dialog")
                    this.deferModel?.getDeferByCMND(this, this.requestDeferCMND, this.notificationEntity?.client_id)
                }
            }

            // Coming from the list, back just finishes; otherwise it starts SplashScreen or
            // HomePageActivity, depending on the isSplashScreen extra.
            R.id.btnBack -> {
                if (this.dataFromListQDE != null) {
                    finish()
                } else {
                    if (isSplashScreen) {
                        val intent = Intent(this@DetailNotificationActivity, SplashScreen::class.java)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this@DetailNotificationActivity, HomePageActivity::class.java)
                        startActivity(intent)
                    }
                }
            }

            else -> {}
        }
    }

    private fun showDetailNotification(notificationEntity: NotificationEntity) {

        txtTitle.text = MainApplication.locale.detailcustomer

        txtCustomerName.text = notificationEntity.client_name
        // Each null field is shown as the label followed by an empty value.
        txtIDF1.text = MainApplication.locale.idf1 + " : " + (if (notificationEntity.app_id != null) notificationEntity.app_id else "")
        txtCustomerID.text = MainApplication.locale.customerid + " : " + (if (notificationEntity.client_id != null) notificationEntity.client_id else "")
        txtPhoneCustomer.text = MainApplication.locale.phone + " : " + (if (notificationEntity.customer_phone != null) notificationEntity.customer_phone else "")
        txtStartTime.text = MainApplication.locale.date + " : " + (if (notificationEntity.date_app_creation != null) notificationEntity.date_app_creation else "")
        txtLastStatus.text = MainApplication.locale.status + " : " + (if (notificationEntity.last_cas_status != null) notificationEntity.last_cas_status else "")
        txtReason.text = MainApplication.locale.reasonsgb + " : " + (if (notificationEntity.reason_sgb != null) notificationEntity.reason_sgb else "")
        txtReasonUND.text = MainApplication.locale.reasonmafc + " : " + (if (notificationEntity.reason_mafc != null) notificationEntity.reason_mafc else "")

        btnDefer.text = MainApplication.locale.qde
    }

    private fun editDeferDoc(item: NotificationEntity?) {
        // A missing IDF1 is sent as "-1"
        if (defer?.idf1?.trim() == null || defer?.idf1?.trim() == "" || defer?.idf1?.trim() == "null") {
            defer?.idf1 = "-1"
        }
        // For example, client_name "An", client_id "123" and channel "X" give nameFolderDefer +
        // "/An_123_X"; a null part appears as the text "null".
        val nameFolderTwo = MainApplication.nameFolderDefer + "/" + item?.client_name + "_" + item?.client_id + "_" + userModel?.infoUser?.channel
        fileManager?.createFolder(nameFolderTwo)
        val intent = Intent(this@DetailNotificationActivity, DocumentActivity::class.java)
        intent.putExtra("nameFolderTwo", nameFolderTwo)
        intent.putExtra("idcustomer", item?.client_id)
        intent.putExtra("customername", item?.client_name)
        // This is the Defer stored by showDataDefer, with idf1 possibly replaced by "-1" above.
        intent.putExtra("defer", defer)
        intent.putExtra("isdefer", true)
        intent.putExtra("title", item?.client_name + '_' + item?.client_id + '_' + userModel?.infoUser?.channel)
        startActivity(intent)
    }

    /**
     * Both success callbacks do the same thing: close the dialog and open the document screen for
     * the current notification.
     */
    override fun checkDeferCMNDSGBSuccess() {
        closeDialog()
        this.editDeferDoc(notificationEntity)
    }

    override fun idf1CanDefer() {
        closeDialog()
        this.editDeferDoc(notificationEntity)
    }

    override fun passCMNDSGB() {

    }

    override fun errorDupCMNDSGB(reason: String?) {

    }

    /**
     * The result is stored before the follow-up check so editDeferDoc can read it later. A request
     * code other than the two known ones runs no check, and the dialog stays open.
     */
    override fun showDataDefer(requestCode: Int?, defer: Defer?) {
        this.defer = defer
        when(requestCode){
            requestDeferCMND -> {
                this.deferModel?.checkDeferByCMNDSGB(this, this.notificationEntity?.client_id)
            }

            requestDeferIDF1 -> {
                // The expiry check uses the idf1 from the returned Defer, not the notification's
                // app_id.
                this.deferModel?.checkDeferExpried(this, defer?.idf1)
            }
        }

    }

    /**
     * Any failed lookup or check closes the dialog and shows the message as a short toast.
     */
    override fun checkDeferFail(message: String?) {
        closeDialog()
        showDialog(message)
    }

    /**
     * Finishing here removes this screen once it is no longer visible, for example after
     * DocumentActivity or another activity has been started.
     */
    override fun onStop() {
        super.onStop()
        finish()
    }
}
