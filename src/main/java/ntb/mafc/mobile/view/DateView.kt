/*
 * Delivers a date string paired with a nullable integer id.
 */
package ntb.mafc.mobile.view

interface DateView {
    fun getDate(date: String?, id: Int?)
}
