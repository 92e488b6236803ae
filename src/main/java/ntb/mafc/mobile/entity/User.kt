/*
 * Holds login fields for a user; the islogin argument only seeds is_pwd_changed, other extras
 * start null.
 */
package ntb.mafc.mobile.entity

class User(
    var fullname: String?,
    var password: String?,
    var security: String?,
    var req_id: String?,
    islogin: Boolean) {
    var is_pwd_changed: Boolean? = islogin
    var channel: String? = null
    var msg: String? = null
    var status: String? = null
    var product: String? = null
    var province: String? = null
}
