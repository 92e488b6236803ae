/*
 * Runs the base token-refresh handling, then requests the current token from FirebaseInstanceId.
 */
package ntb.mafc.mobile.service

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

class FirebaseIntanceID : FirebaseInstanceIdService() {
    override fun onTokenRefresh() {
        super.onTokenRefresh()
        val instanceID = FirebaseInstanceId.getInstance()
        instanceID.getToken()
    }
}
