/*
 * Holds the fields of a status reply, all nullable and unset.
 */
package ntb.mafc.mobile.entity

class Status {

    var msg: String? = null
    var reason: String? = null
    var count: Int? = null
    var status: String? = null
    var content: String? = null
}
