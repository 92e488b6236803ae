/*
 * Receives replacement text for display, which may be null.
 */
package ntb.mafc.mobile.view

interface DialogChangeView {
    fun changeText(text:String?)
}
