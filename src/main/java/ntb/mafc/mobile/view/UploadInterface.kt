/*
 * Reports upload success or failure and the number of uploads per day.
 */
package ntb.mafc.mobile.view

interface UploadInterface {
    fun uploadSuccess()
    fun uploadFail(error:String?)
    fun numberUploadPerday(number:Int?)
}
