/*
 * Sends defer and ID-number checks to the backend through the FesgoAPI client and reports each
 * outcome to a DeferView or DeferUploadedView. Each method builds its own API service, runs the
 * request on the io scheduler and handles the result on the Android main thread. Success handlers
 * branch on the response's status string, and the error handler reports a localized server error.
 * The one shared state is the user read when the model is built, whose fullname goes with most
 * requests.
 */
package ntb.mafc.mobile.model

import fec.mobile.activity.api.FesgoAPI

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ntb.mafc.mobile.entity.User
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.view.DeferUploadedView
import ntb.mafc.mobile.view.DeferView

class DeferModel {

    /**
     * Holds the value infoUser returned when this model was built; checkDupCMNDSGB reads infoUser
     * again at call time instead.
     */
    var user: User?
    var userModel: UserModel? = UserModel()

    init {
        user = userModel?.infoUser
    }

    fun getDeferByIDF1(deferView: DeferView, requestCode: Int?, idf1: String?) {
        val apiService = MainApplication.getClient().create(FesgoAPI::class.java)

        apiService.checkDeferIDF1(idf1, user?.fullname)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A null response or null status returns from the lambda, so the view gets no
                    // callback; a status other than "1" or "0" is also ignored.
                    when (it?.status ?: return@subscribe) {
                        "1" -> deferView.showDataDefer(requestCode, it)
                        "0" -> deferView.checkDeferFail(MainApplication.getLocale().errorsearchdata)
                    }
                }
                ) {
                    // Network or parsing failures reach this handler and show the generic
                    // server-error text, not the search-failure text.
                    deferView.checkDeferFail(MainApplication.getLocale().errordataserver)
                }
    }

    fun getDeferByCMND(deferView: DeferView, requestCode: Int?, cmnd: String?) {
        val apiService = MainApplication.getClient().create(FesgoAPI::class.java)

        apiService.checkDeferCMND(cmnd, user?.fullname)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    when (it?.status ?: return@subscribe) {
                        "1" -> deferView.showDataDefer(requestCode, it)
                        "0" -> deferView.checkDeferFail(it.msg)
                    }
                }
                ) {
                    deferView.checkDeferFail(MainApplication.getLocale().errordataserver)
                }
    }

    fun checkDupCMNDSGB(deferView: DeferView, cmnd: String?) {
        val apiService = MainApplication.getClient().create(FesgoAPI::class.java)
        val apiServiceTool = MainApplication.getClient().create(FesgoAPI::class.java)
        // Sends the user's channel rather than fullname, both read from infoUser when this method
        // is called.
        val toolCheck = apiServiceTool.checkToolCMNDMAFC(cmnd, userModel?.infoUser?.channel)

        // The tool-side CMND check only runs once the duplicate check reports "0"
        apiService.checkDupCMNDSGB(cmnd, userModel?.infoUser?.fullname)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A status of "0" means no duplicate was found, so the flow moves on to the
                    // tool check; "1" stops at the duplicate reason.
                    when (it?.status ?: return@subscribe) {
                        "0" -> toolCheck.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    // There is no null guard here, so a null status falls to the
                                    // else branch and shows errorchecktoolcmnd.
                                    when (it?.status) {
                                        "0" -> {
                                            var message = it.msg
                                            // Only the exact msg "NOT OK" becomes the localized
                                            // invalidcmnd text; any other msg, null included, is
                                            // passed through unchanged.
                                            message = if (it.msg == "NOT OK") MainApplication.getLocale().invalidcmnd else message
                                            deferView.errorDupCMNDSGB(message)
                                        }
                                        "1" -> deferView.passCMNDSGB()
                                        "2" -> deferView.errorDupCMNDSGB(MainApplication.getLocale().errorchecktoolcmnd)
                                        else -> deferView.errorDupCMNDSGB(MainApplication.getLocale().errorchecktoolcmnd)
                                    }
                                }, {
                                    // A failed tool request gets the tool-check message, not the
                                    // generic server error used by the outer request.
                                    deferView.errorDupCMNDSGB(MainApplication.getLocale().errorchecktoolcmnd)
                                })
                        "1" -> deferView.errorDupCMNDSGB(it.reason)
                    }
                }
                ) {
                    deferView.errorDupCMNDSGB(MainApplication.getLocale().errordataserver)
                }

    }

    fun checkDeferExpried(deferView: DeferView, idf1: String?) {
        val apiService = MainApplication.getClient().create(FesgoAPI::class.java)

        apiService.checkDeferExpried(idf1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Status "0" means the IDF1 has expired; "1" lets the caller go on with the
                    // defer.
                    when (it?.status ?: return@subscribe) {
                        "0" -> deferView.checkDeferFail(MainApplication.getLocale().expired)
                        "1" -> deferView.idf1CanDefer()
                    }
                }
                ) {
                    deferView.checkDeferFail(MainApplication.getLocale().errordataserver)
                }

    }

    fun checkDeferByCMNDSGB(deferView: DeferView, cmnd: String?) {
        val apiService = MainApplication.getClient().create(FesgoAPI::class.java)

        apiService.checkDeferByCMNDSGB(cmnd, user?.fullname)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The status meaning is inverted compared with the lookups: "1" is the
                    // failure, with the server's reason, and "0" is success.
                    when (it?.status ?: return@subscribe) {
                        "1" -> deferView.checkDeferFail(it.reason)
                        "0" -> deferView.checkDeferCMNDSGBSuccess()
                    }
                }
                ) {
                    deferView.checkDeferFail(MainApplication.getLocale().errordataserver)
                }
    }

    fun getDeferUploaded(deferUploadedView: DeferUploadedView){
        val apiService = MainApplication.getClient().create(FesgoAPI::class.java)

        // The second argument is the fixed string "deferuploaded", sent along with the stored
        // user's fullname.
        apiService.getAllDeferUploaded(user?.fullname,"deferuploaded")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The whole response goes to the view, and the not-null assertion throws if
                    // the response is null.
                    deferUploadedView.showListDeferUploaded(it!!)

                },{
                    // A null locale string becomes an empty string, so errorData always gets a
                    // non-null value.
                    deferUploadedView.errorData(MainApplication.getLocale().errordataserver?:"")
                })
    }

}
