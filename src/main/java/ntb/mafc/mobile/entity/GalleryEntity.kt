/*
 * Holds an item's name, Uri and path, with isChecked starting false.
 */
package ntb.mafc.mobile.entity

import android.net.Uri

class GalleryEntity(){
    var name:String?=null
    var uri:Uri?=null
    var path:String?=null
    var isChecked:Boolean=false
}
