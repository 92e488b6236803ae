/*
 * Receives a blacklist check result as text, or an error message.
 */
package ntb.mafc.mobile.view

interface BlacklistView {
    fun showBlackList(data:String?)
    fun errorBlackList(error: String?)
}
