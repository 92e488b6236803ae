/*
 * Receives the document file list and the outcome of a file upload.
 */
package ntb.mafc.mobile.view

import ntb.mafc.mobile.entity.FileEntity

interface FileView {
    fun showListDocument(listFile:List<FileEntity>?)
    fun uploadSuccess()
    fun uploadFaile(error:String?)
}
