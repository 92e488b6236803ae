/*
 * Supplies a tabbed pager with three history fragments and their tab titles, all built once in the
 * constructor and kept in two parallel lists indexed by page position. The pager asks getCount for
 * the page total, then getItem and getPageTitle for each position, so both lists must stay the
 * same length and in matching order.
 */
package ntb.mafc.mobile.customadapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import ntb.mafc.mobile.fragment.FragmentAppStatusHistory
import ntb.mafc.mobile.fragment.FragmentStatusFinOne
import ntb.mafc.mobile.fragment.FragmentUploadedHistory
import ntb.mafc.mobile.manager.MainApplication

class ViewPagerHistory(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager){
    var listFragment=ArrayList<Fragment>()
    var listTitle=ArrayList<String>()
    init {
        var fragmentUploaded =FragmentUploadedHistory()
        var fragmentAppStatus= FragmentAppStatusHistory()
        var fragmentStatusFinOne= FragmentStatusFinOne()
        listFragment.add(fragmentUploaded)
        listFragment.add(fragmentAppStatus)
        listFragment.add(fragmentStatusFinOne)
        // Titles are read from MainApplication.locale only when the adapter is built, so a later
        // locale change does not relabel these tabs.
        listTitle.add(MainApplication.locale.upload)
        listTitle.add(MainApplication.locale.appstatus)
        listTitle.add(MainApplication.locale.statusfinone)
    }

    override fun getCount(): Int {
        return listFragment.size
    }

    override fun getItem(position: Int): Fragment {
        return listFragment.get(position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return listTitle.get(position)
    }
}
