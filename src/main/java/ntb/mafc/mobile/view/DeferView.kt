/*
 * Receives defer data with its request code, CMNDSGB duplicate-check outcomes, and defer failures.
 */
package ntb.mafc.mobile.view

import ntb.mafc.mobile.entity.Defer

interface DeferView {
    fun showDataDefer(requestCode: Int?, defer: Defer?)
    fun checkDeferCMNDSGBSuccess()
    fun checkDeferFail(message: String?)
    fun errorDupCMNDSGB(reason:String?)
    fun passCMNDSGB()
    fun idf1CanDefer()
}
