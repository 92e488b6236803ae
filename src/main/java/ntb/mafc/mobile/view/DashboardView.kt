/*
 * Receives dashboard notification counts as a list, or an error message.
 */
package ntb.mafc.mobile.view

import ntb.mafc.mobile.entity.DashBoard

interface DashboardView {
    fun showNumberNotifiDashboard(list: List<DashBoard>)
    fun errorDashBoard(error:String?)
}
