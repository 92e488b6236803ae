/*
 * Shows the about screen. After inflating the layout, it takes the title text from the current
 * locale strings. The back button only finishes the activity and does nothing else.
 */
package ntb.mafc.mobile.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatTextView
import android.widget.ImageButton

import ntb.mafc.mobile.R
import ntb.mafc.mobile.manager.MainApplication

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_about)

        findViewById<AppCompatTextView>(R.id.txtTitle)
            .text = MainApplication.getLocale().about

        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { finish() }
    }

}
