/*
 * Receives upload history, search results as Content or ContentFinOne lists, or a search error;
 * isSearchDate defaults to false when omitted.
 */
package ntb.mafc.mobile.view

import ntb.mafc.mobile.entity.Content
import ntb.mafc.mobile.entity.ContentFinOne
import ntb.mafc.mobile.entity.HistoryEntity

interface HistoryView {
    fun showListUploadedHistory(list:List<HistoryEntity>)
    fun showListSearchHistory(list: List<Content>?, isSearchDate:Boolean = false)
    fun showListSearchHistoryStatusFinOne(list:List<ContentFinOne>?)
    fun errorSearch(error:String?)
}
