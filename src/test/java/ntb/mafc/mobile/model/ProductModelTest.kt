/*
 * Checks that ProductModel still calls its view exactly once, with null, when the API server has
 * been stopped before the product-group request.
 */
package ntb.mafc.mobile.model

import ntb.mafc.mobile.AppTest
import ntb.mafc.mobile.entity.Product
import ntb.mafc.mobile.view.ProductView
import org.junit.Assert.assertEquals
import org.junit.Test

class ProductModelTest : AppTest() {

    @Test
    fun serverErrorStillAnswersTheView() {
        val answers = ArrayList<List<Product>?>()
        api.stop()
        ProductModel().getListGroupProduct(object : ProductView {
            override fun showListProduct(listProduct: List<Product>?) { answers.add(listProduct) }
        })
        idle()
        assertEquals(listOf(null), answers)
    }
}
