/*
 * Ties the camera's preview to this view's surface: the view registers itself as its holder's
 * callback, starts the preview once the surface exists and restarts it on every size or format
 * change. A null camera turns every step into nothing, and any camera exception is swallowed,
 * leaving the preview stopped.
 */
package ntb.mafc.mobile.activity

import android.content.Context
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * Shows the camera's preview on a surface; CameraActivity adds it to its cameraPreview frame.
 */
class CameraPreview(context: Context, private val camera: Camera?) : SurfaceView(context), SurfaceHolder.Callback {

    init {
        holder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            camera?.setPreviewDisplay(holder)
            camera?.startPreview()
        } catch (ignored: Exception) {
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        if (holder.surface == null) {
            return
        }
        try {
            camera?.stopPreview()
            camera?.setPreviewDisplay(holder)
            camera?.startPreview()
        } catch (ignored: Exception) {
        }
    }

    /**
     * The camera is never released here; whoever passed it in keeps it.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
    }
}
