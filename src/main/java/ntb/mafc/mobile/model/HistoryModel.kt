/*
 * Fetches a user's search and upload history from the FesgoAPI service and hands the results to a
 * HistoryView. Every method builds a new API client from MainApplication.client and sends the
 * username stored in the userinfo preferences. Each request runs on the RxJava io scheduler and
 * its outcome is delivered on the Android main thread. Any failure is reported through errorSearch
 * with the locale's emptydata text. The view may be null, in which case the results are dropped.
 */
package ntb.mafc.mobile.model

import android.content.Context
import android.content.SharedPreferences
import fec.mobile.activity.api.FesgoAPI
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.view.HistoryView

class HistoryModel {
    /**
     * Share user info.
     */
    private val shareUser: SharedPreferences? =
        MainApplication.applicationContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE)

    /**
     * The true flag passed to showListSearchHistory marks these results as coming from a
     * date-range search, in contrast to the false flag from getListHistoryById.
     */
    fun getListHistoryByDate(
        historyView: HistoryView?, fromdate: String?,
        todate: String?, typeview: String?
    ) {
        val api = MainApplication.client.create<FesgoAPI>(FesgoAPI::class.java)
        api.getHistoryByDate(shareUser?.getString("username", ""), fromdate, todate, typeview)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { status -> historyView?.showListSearchHistory(status.content, true) },
                Consumer<Throwable> { historyView?.errorSearch(MainApplication.locale.emptydata) })
    }

    fun getListHistoryById(historyView: HistoryView?, cusID: String?) {
        val api = MainApplication.client.create<FesgoAPI>(FesgoAPI::class.java)
        api.getHistoryByID(shareUser?.getString("username", ""), cusID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { status -> historyView?.showListSearchHistory(status.content, false) },
                Consumer<Throwable> { historyView?.errorSearch(MainApplication.locale.emptydata) })
    }

    fun getListUploadHistory(historyView: HistoryView?, startDate: String, endDate: String, isQDE: Boolean?) {
        val path: String
        // A null isQDE throws NullPointerException here, before any request is made; true selects
        // "HOSOBOSUNG" and false selects "HOSOMOI" as the path sent to the endpoint.
        if (isQDE!!) {
            path = "HOSOBOSUNG"
        } else {
            path = "HOSOMOI"
        }
        val api = MainApplication.client.create<FesgoAPI>(FesgoAPI::class.java)
        api.getListUploadedHistory(shareUser?.getString("username", ""), startDate, endDate, path)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { items -> historyView?.showListUploadedHistory(items) },
                Consumer<Throwable> {historyView?.errorSearch(MainApplication.locale.emptydata) })
    }

    /**
     * On success only the content of the response reaches showListSearchHistoryStatusFinOne, the
     * same view callback that getStatusFinOneByIDF1 uses.
     */
    fun getStatusFinOneByCMND(historyView: HistoryView?, cmnd: String?) {
        val api = MainApplication.client.create<FesgoAPI>(FesgoAPI::class.java)
        api.getStatusFinOneByCMND(shareUser?.getString("username", ""), cmnd)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { items -> historyView?.showListSearchHistoryStatusFinOne(items.content) },
                Consumer<Throwable> { historyView?.errorSearch(MainApplication.locale.emptydata) })
    }

    fun getStatusFinOneByIDF1(historyView: HistoryView?, idf1: String?) {
        val api = MainApplication.client.create<FesgoAPI>(FesgoAPI::class.java)
        // Unlike the other calls, this endpoint takes the id first and the username second.
        api.getStatusFinOneByIDF1(idf1, shareUser?.getString("username", ""))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { items -> historyView?.showListSearchHistoryStatusFinOne(items.content) },
                Consumer<Throwable> { historyView?.errorSearch(MainApplication.locale.emptydata) })
    }
}
