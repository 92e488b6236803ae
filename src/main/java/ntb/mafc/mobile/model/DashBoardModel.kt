/*
 * Fetches dashboard notification counts for the user saved under "username" in the "userinfo"
 * preferences, and marks notifications as viewed. Each call builds a FesgoAPI from the shared
 * client and runs the request on the IO scheduler. Results reach a DashboardView on the main
 * thread, and any request failure becomes the server error text.
 */
package ntb.mafc.mobile.model

import android.content.Context
import fec.mobile.activity.api.FesgoAPI
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.view.DashboardView

class DashBoardModel {

    //lấy tất cả defer và document cần upload
    fun getAllDeferAndDocumentUploaded(dashboardView: DashboardView, type:String) {
        val fesgoAPI = MainApplication.client.create(FesgoAPI::class.java)
        // If no username is saved, the default given here is sent as the username.
        val username = MainApplication.applicationContext().getSharedPreferences(
            "userinfo",
            Context.MODE_PRIVATE
        ).getString("username", "")

        fesgoAPI.getAllDeferAndDocumentUploaded(username, type)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                // Both fetch methods report through showNumberNotifiDashboard, so the view cannot
                // tell which request produced the result.
                dashboardView.showNumberNotifiDashboard(it)
            }, {
                dashboardView.errorDashBoard(MainApplication.locale.errordataserver)
            })
    }

    fun getNumberNotifyDashboardCurrentUser(dashboardView: DashboardView){
        val fesgoAPI = MainApplication.client.create(FesgoAPI::class.java)
        // This reads the same "username" preference as the method above, whatever the variable's
        // name suggests.
        val notifyCcCode = MainApplication.applicationContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("username", "")
        fesgoAPI.getNumberNotifiDashboard(notifyCcCode).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
               dashboardView.showNumberNotifiDashboard(it)
            },{
                dashboardView.errorDashBoard(MainApplication.locale.errordataserver)
            })
    }

    fun updateViewerNotification(ccCode:String?,type:String,id:Int){
        val fesgoAPI = MainApplication.client.create(FesgoAPI::class.java)
        fesgoAPI.updateViewerNotification(ccCode,type,id).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            // result and errors are ignored
            .subscribe({
            },{
            })
    }
}
