/*
 * Shows a single image in a zoomable view, with its name as the title and a back button that
 * closes the screen. The image name and location come from the "name" and "path" intent extras.
 */
package ntb.mafc.mobile.activity

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageButton
import android.widget.TextView

import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

import ntb.mafc.mobile.R
import ntb.mafc.mobile.manager.BitmapManager

class ShowImageActivity : AppCompatActivity() {

    val bitmapManager = BitmapManager()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_show_image)
        val name = intent.getStringExtra("name")
        val path = intent.getStringExtra("path")
        this.findViewById<TextView>(R.id.txtNameFile).text = name

        this.findViewById<SubsamplingScaleImageView>(R.id.imageView).setImage(ImageSource.uri(Uri.parse(path)))
        try {
            val manufacturer = Build.MANUFACTURER.toLowerCase()
            // On devices whose manufacturer is reported as samsung, the image is rotated by 90
            // degrees. An exception here is swallowed, so the image is still shown without the
            // rotation.
            if(manufacturer == "samsung") this.findViewById<SubsamplingScaleImageView>(R.id.imageView).setOrientation(90)
        }
        catch (e: Exception){ }

        this.findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
            finish()
        }
    }
}
