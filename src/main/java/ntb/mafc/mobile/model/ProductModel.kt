/*
 * Loads the list of product groups from FesgoAPI on the io scheduler and passes the result to a
 * ProductView on the main thread.
 */
package ntb.mafc.mobile.model

import android.util.Log
import fec.mobile.activity.api.FesgoAPI
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.view.ProductView

class ProductModel {
    /**
     * Because failure also ends in showListProduct, that one callback must accept null as well as
     * a loaded list, and a null productView ignores both outcomes.
     */
    fun getListGroupProduct(productView: ProductView?) {
        val api = MainApplication.client.create<FesgoAPI>(FesgoAPI::class.java)
        // On failure a debug log line is written and productView gets a null list.
        api.getListGroupProduct()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { product ->
                productView?.showListProduct(product)
            }, Consumer<Throwable> {
                Log.d("ProductModel", "getListGroupProduct failed")
                productView?.showListProduct(null)
            })
    }
}
