/*
 * Supplies a pager with four fragments that are created once when the adapter is built and kept in
 * listFragment. The page count is the list size, and getItem looks pages up by index.
 */
package ntb.mafc.mobile.customadapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import ntb.mafc.mobile.fragment.FragmentCreateFile
import ntb.mafc.mobile.fragment.FragmentDashBoard
import ntb.mafc.mobile.fragment.FragmentListQDE
import ntb.mafc.mobile.fragment.FragmentUserInfo

class ViewPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {
    var listFragment: ArrayList<Fragment> = ArrayList()

    init {
        val fragmentBoard = FragmentDashBoard()
        val fragmentFile = FragmentCreateFile()
        val fragmentQDE = FragmentListQDE()
        val fragmentUserInfo = FragmentUserInfo()
        // Add order fixes the page positions: 0 is FragmentUserInfo, 1 FragmentDashBoard, 2
        // FragmentCreateFile, 3 FragmentListQDE.
        listFragment.add(fragmentUserInfo)
        listFragment.add(fragmentBoard)
        listFragment.add(fragmentFile)
        listFragment.add(fragmentQDE)
    }

    override fun getCount(): Int {
        return listFragment.size
    }

    override fun getItem(position: Int): Fragment {
        // The same held instance comes back on every call. Positions outside 0..3 throw
        // IndexOutOfBoundsException.
        return listFragment[position]
    }
}
