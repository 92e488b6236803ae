/*
 * Answers device questions through the application context held by MainApplication: the device's
 * Android ID, whether an active network is connected or connecting, and whether internal storage
 * has room.
 */
package ntb.mafc.mobile.manager

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.StatFs
import android.provider.Settings

class ConfigManager {

    @SuppressLint("HardwareIds")
    fun getIDDevice(): String {
        return Settings.Secure.getString(MainApplication.applicationContext().contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun isConnectedInternet(): Boolean {
        val cManager = MainApplication.applicationContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val cNetwork = cManager.activeNetworkInfo
        // When no network is active, activeNetworkInfo is null, and that counts as not connected.
        return cNetwork != null && cNetwork.isConnectedOrConnecting
    }

    fun isFreeSpaceInternalStorage(): Boolean {
        val path = MainApplication.applicationContext().filesDir
        val stat = StatFs(path.absolutePath)
        val blockSize = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            stat.blockSizeLong * stat.availableBlocksLong
        } else {
            @Suppress("DEPRECATION")
            stat.blockSize * stat.availableBlocks.toLong()
        }
        // Integer division truncates, so 104,857,599 free bytes gives 99 and returns false, while
        // exactly 100 MB or more returns true.
        val availableMbInternal = blockSize / (1024 * 1024)

        return availableMbInternal >= 100
    }
}
