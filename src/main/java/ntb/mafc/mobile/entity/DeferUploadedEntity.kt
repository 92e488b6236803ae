/*
 * Plain holder of customer, application ID, time and reason fields, all null until assigned.
 */
package ntb.mafc.mobile.entity

 class DeferUploadedEntity  {
    var id:Int?=null
    var customer_name:String?=null
    var customer_id:String?=null
    var app_id:Int?=null
    var last_time:String?=null
    var reason :String?=null
}
