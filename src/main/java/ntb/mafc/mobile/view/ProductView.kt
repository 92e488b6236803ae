/*
 * Receives the product list, which may be null.
 */
package ntb.mafc.mobile.view

import ntb.mafc.mobile.entity.Product

interface ProductView {
    fun showListProduct(listProduct: List<Product>?)
}
