/*
 * Plain holder pairing a customer name with a customer ID, both null until assigned.
 */
package ntb.mafc.mobile.entity

class Customer {
    var customerName:String?=null
    var customerID:String?=null
}
