/*
 * Shows the deferred uploaded records and lets the user search them. onCreate shows the progress
 * bar and asks DeferModel for the data. showListDeferUploaded hides the bar, keeps a full copy in
 * listAll and displays it, while errorData hides the bar and shows the error text. Each search
 * keystroke filters listAll, so a search always starts from the full list rather than from the
 * last result.
 */
package ntb.mafc.mobile.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import kotlinx.android.synthetic.main.layout_defer_uploaded.*

import ntb.mafc.mobile.R
import ntb.mafc.mobile.customadapter.AdapterDeferUploaded
import ntb.mafc.mobile.entity.DeferUploadedEntity
import ntb.mafc.mobile.model.DeferModel
import ntb.mafc.mobile.view.DeferUploadedView

class DeferUploadedActivity : AppCompatActivity(), DeferUploadedView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_defer_uploaded)

        val deferModel = DeferModel()
        progressBar.visibility = View.VISIBLE
        deferModel.getDeferUploaded(this)

        edSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A blank or whitespace-only query shows the whole list again.
                if (s != null && s.trim().isNotEmpty()) {
                    // Matches by customer name take priority, then customer id, then last time
                    val listNames = listAll.filter { it.customer_name != null && it.customer_name?.indexOf(s.toString())!! >= 0 }.toMutableList()
                    val listIds = listAll.filter { it.customer_id != null && it.customer_id?.indexOf(s.toString())!! >= 0 }.toMutableList()
                    val listTimes = listAll.filter { it.last_time != null && it.last_time?.indexOf(s.toString())!! >= 0 }.toMutableList()
                    // Matching is a case-sensitive substring test. If no field matches, no branch
                    // loads anything and the previous result stays on screen.
                    if (listNames.size > 0) {
                        loadListData(listNames)

                    } else if (listIds.size > 0) {
                        loadListData(listIds)

                    } else if (listTimes.size > 0) {
                        loadListData(listTimes)

                    }
                } else {
                    loadListData(listAll)
                }
            }

        })

    }

    override fun showListDeferUploaded(list: List<DeferUploadedEntity>) {
        progressBar.visibility = View.GONE
        listAll.clear()
        listAll.addAll(list)
        loadListData(list)
    }

    /**
     * Builds a new layout manager and adapter on every call instead of updating the existing
     * adapter.
     */
    private fun loadListData(list: List<DeferUploadedEntity>) {
        recyclerListQDE.layoutManager = LinearLayoutManager(this)
        recyclerListQDE.adapter = AdapterDeferUploaded(this, list)
    }

    override fun errorData(error: String) {
        progressBar.visibility = View.GONE
        Toast.makeText(applicationContext, error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Initialised when the activity is constructed, so it exists before onCreate and before any
     * search. It stays empty until data arrives.
     */
    var listAll: MutableList<DeferUploadedEntity> = ArrayList()
}
