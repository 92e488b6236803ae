/*
 * Hosts the main screen, a four-page ViewPager kept in step with a bottom navigation bar: page 0
 * is user info, 1 the dashboard, 2 documents and 3 the document list. onCreate creates the
 * FileModel and wires the pager and the bar together, so a swipe selects the matching menu item
 * and a tap moves the pager. onActivityResult records which child screen returned, and onResume
 * turns that flag into the page to show and then clears it. Back presses lead to the dashboard
 * first, and leaving needs a second press within two seconds.
 */
package ntb.mafc.mobile.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.widget.Toast
import kotlinx.android.synthetic.main.layout_home_screen.*
import ntb.mafc.mobile.R
import ntb.mafc.mobile.customadapter.AdapterRecyclerListDashboard
import ntb.mafc.mobile.customadapter.ViewPagerAdapter
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.model.FileModel

class HomePageActivity : AppCompatActivity() {
    var viewPagerAdapter: ViewPagerAdapter? = null
    var fileModel: FileModel? = null
    /**
     * Set by the first back press on the dashboard and cleared by a delayed task 2000 ms later.
     */
    var doubleBackToExitPressedOnce: Boolean = false
    /**
     * isDetail and isUserInfo are set from result request codes and are consumed once in onResume.
     */
    var isDetail:Boolean = false
    var isUserInfo: Boolean = false


    private fun findView() {
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
        viewPager?.adapter = viewPagerAdapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(pos: Int) {
                when (pos) {
                    0 -> btnBottomNavigationView?.selectedItemId = R.id.action_user_info
                    1 -> {
                        btnBottomNavigationView?.selectedItemId = R.id.action_dashboard
                        // Restarts the dashboard fragment so its content refreshes on each visit;
                        // if the adapter, its list or the fragment is null, the handler returns
                        // early.
                        viewPagerAdapter?.listFragment?.get(1)?.onStart() ?: return
                    }
                    2 -> btnBottomNavigationView?.selectedItemId = R.id.action_document
                    3 -> btnBottomNavigationView?.selectedItemId = R.id.action_list_document
                }
            }
        })

        btnBottomNavigationView?.setOnNavigationItemSelectedListener { it ->
            when (it.itemId) {
                R.id.action_dashboard -> viewPager?.setCurrentItem( 1, true)
                R.id.action_document -> viewPager?.setCurrentItem( 2, true)
                R.id.action_list_document -> viewPager?.setCurrentItem( 3, true)
                R.id.action_user_info -> viewPager?.setCurrentItem( 0, true)
                else -> {
                    return@setOnNavigationItemSelectedListener true
                }
            }
            return@setOnNavigationItemSelectedListener true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
       // Request code 123 makes onResume open page 3 and 122 makes it open page 0, while other
       // codes change nothing. This runs before onResume when a started activity returns.
       when(requestCode){
           122 -> {
               isUserInfo = true
           }
           123 -> {
               isDetail = true
           }
       }
    }

    override fun onBackPressed() {
        if (viewPager.currentItem != 1) {
            viewPager.currentItem = 1
            return
        } else {
            if (doubleBackToExitPressedOnce) {
                finish()
                return
            }
            this.doubleBackToExitPressedOnce = true
            Toast.makeText(this, MainApplication.locale.pressbackonemore, Toast.LENGTH_SHORT).show()

            Handler().postDelayed(object : Runnable {
                override fun run() {
                    doubleBackToExitPressedOnce=false
                }
            }, 2000)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_home_screen)
        fileModel = FileModel()
        findView()
    }
    override fun onResume() {
        super.onResume()
        // Exceptions from saving the day count are dropped so the page selection below still runs.
        try {
            fileModel?.saveCountDay()
        }catch (e : Exception){
        }
        // isDetail wins when both flags are set; with neither set, the dashboard is shown, so a
        // plain return from the background lands on page 1.
        if( isDetail ){
            viewPager.currentItem = 3
            isDetail = false
        }else if( isUserInfo ){
            viewPager.currentItem = 0
            isUserInfo = false
        }else {
            viewPager.currentItem = 1
        }
        // Gives the dashboard list a fresh empty adapter on each resume; the lookup only takes
        // effect if fragment 1 already has a view.
        val adapter =AdapterRecyclerListDashboard(this, ArrayList())
        viewPagerAdapter?.listFragment?.get(1)?.view?.findViewById<RecyclerView>(R.id.recyclerListDashboard)?.adapter = adapter
    }
}
