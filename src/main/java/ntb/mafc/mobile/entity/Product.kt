/*
 * Holds a single product group name as a nullable string.
 */
package ntb.mafc.mobile.entity

class Product {
    var product_group: String? = null
}
