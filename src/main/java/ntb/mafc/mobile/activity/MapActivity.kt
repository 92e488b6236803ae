/*
 * An activity that sets no content view and does nothing beyond the base onCreate.
 */
package ntb.mafc.mobile.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class MapActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
