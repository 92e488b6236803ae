package ntb.mafc.mobile.home

import android.support.v4.view.ViewPager
import ntb.mafc.mobile.AppTest
import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.HomePageActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class HomePageActivityTest : AppTest() {
    @Test
    fun smoke() {
        storeLogin("CC0001", "Abc@12345")
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        idle()
        assertEquals(1, home.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }
}
