/*
 * Receives the list of uploaded defer entries, or an error message.
 */
package ntb.mafc.mobile.view

import ntb.mafc.mobile.entity.DeferUploadedEntity

interface DeferUploadedView {
    fun showListDeferUploaded(list :List<DeferUploadedEntity>)
    fun errorData(error:String)
}
