/*
 * Reports login and password change outcomes; login success carries isChangePass and channel.
 */
package ntb.mafc.mobile.view

interface UserView {
    fun loginFail(message: String?)
    fun loginSuccess(isChangePass:Boolean?, channel:String?)
    fun changePasswordSuccess()
    fun changePasswordFail()
}
