/*
 * Shows the history screen as swipeable tabs, where a ViewPagerHistory adapter supplies the pages
 * and the tab layout mirrors them.
 */
package ntb.mafc.mobile.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import kotlinx.android.synthetic.main.layout_history.*
import ntb.mafc.mobile.R
import ntb.mafc.mobile.customadapter.ViewPagerHistory

class HistoryActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_history)
        viewPagerHistory.adapter = ViewPagerHistory(supportFragmentManager)
        // This runs after the adapter is set, because the tabs are built from the pager's pages.
        tabLayout.setupWithViewPager(viewPagerHistory)
    }
}
