/*
 * Checks a tax code against the server blacklist off the main thread and reports the result to a
 * BlacklistView on the main thread.
 */
package ntb.mafc.mobile.model

import fec.mobile.activity.api.FesgoAPI
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.view.BlacklistView

class BlacklistModel {

    fun getBlackList(blacklistView: BlacklistView?, taxcode: String?) {
        val fesgoAPI = MainApplication.client.create(FesgoAPI::class.java)
        fesgoAPI.checkBlackList(taxcode).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe({
                // Only status "1" shows the server message; any other status, or a null response,
                // gets the customer error text.
                if (it?.status.equals("1")) {
                    blacklistView?.showBlackList(it?.msg)
                } else {
                    blacklistView?.errorBlackList(MainApplication.locale.errorcustomer)
                }
            }, {
                blacklistView?.errorBlackList(MainApplication.locale.errordataserver)
            })
    }
}
