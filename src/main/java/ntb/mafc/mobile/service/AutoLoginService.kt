package ntb.mafc.mobile.service

import android.app.Service
import android.content.Intent
import android.os.CountDownTimer
import android.os.IBinder

import ntb.mafc.mobile.model.UserModel

class AutoLoginService : Service() {
    var userModel: UserModel? = null
    var countDownTimer: CountDownTimer? = null

    override fun onBind(intent: Intent?): IBinder {
        throw NullPointerException()
    }

    override fun onCreate() {
        super.onCreate()
        userModel = UserModel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Re-checks the login every 5 hours; the timer restarts itself when it finishes, until a
        // new start replaces it or the service is destroyed
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(5 * 1000 * 60 * 60, 1000) {
            override fun onFinish() {
                userModel?.checkLogined()
                start()
            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }
        countDownTimer?.start()
        // START_NOT_STICKY: if the process is killed, the service is not recreated, so the
        // periodic check stops.
        return Service.START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }
}
