/*
 * Sets up process-wide state when the app starts: it keeps itself for applicationContext(), builds
 * the one Retrofit client from the api_base_url string with Gson and RxJava 2 support, creates the
 * LocaleManager and then starts AutoLoginService. client is backed by a nullable field read with
 * !!, so reading it before onCreate throws, whereas locale creates a LocaleManager on first read.
 * Tests assign client to point the app at another server.
 */
package ntb.mafc.mobile.manager

import android.app.Application
import android.content.Context
import android.content.Intent
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import ntb.mafc.mobile.R
import ntb.mafc.mobile.service.AutoLoginService

class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        client = Retrofit.Builder()
                .baseUrl(getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        locale = LocaleManager()
        // Started last, so client and locale are both already set when the service begins.
        startService(Intent(this, AutoLoginService::class.java))
    }

    companion object {
        private var instance: MainApplication? = null
        private var retrofit: Retrofit? = null
        private var localeManager: LocaleManager? = null

        const val nameFolderNewDocument = "newdocument"
        const val nameFolderDefer = "defer"

        fun applicationContext(): Context = instance!!.applicationContext

        // Both MainApplication.client and MainApplication.getClient() are used by the app
        var client: Retrofit
            @JvmName("client") get() = retrofit!!
            @JvmName("client") set(value) {
                retrofit = value
            }

        @JvmStatic
        fun getClient(): Retrofit = client

        var locale: LocaleManager
            @JvmName("locale") get() = localeManager ?: LocaleManager().also { localeManager = it }
            @JvmName("locale") set(value) {
                localeManager = value
            }

        @JvmStatic
        fun getLocale(): LocaleManager = locale
    }
}
