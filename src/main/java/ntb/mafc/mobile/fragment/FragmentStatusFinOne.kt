/*
 * Lets the user look up finance status records either by IDF1 or by customer ID and lists the
 * results. The two radio buttons set isIDF1 and empty the list. Pressing the keyboard's search
 * action hides the keyboard, passes the typed text to HistoryModel with this fragment as the
 * callback view, and clears the field. HistoryModel answers through the HistoryView methods:
 * showListSearchHistoryStatusFinOne fills the RecyclerView, and errorSearch shows a toast and
 * empties it. historyModel and the search listener are both set up in onActivityCreated, so no
 * search can start before the model exists.
 */
package ntb.mafc.mobile.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import ntb.mafc.mobile.R
import ntb.mafc.mobile.customadapter.AdapterAppStatusFineOne
import ntb.mafc.mobile.entity.Content
import ntb.mafc.mobile.entity.ContentFinOne
import ntb.mafc.mobile.entity.HistoryEntity
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.model.HistoryModel
import ntb.mafc.mobile.view.HistoryView

class FragmentStatusFinOne : Fragment(), View.OnClickListener, HistoryView {

    /**
     * Picks which lookup the search action calls; it starts false, so searches go to
     * getStatusFinOneByCMND until the IDF1 button is clicked.
     */
    var isIDF1 = false
    var historyModel:HistoryModel?=null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rdSearchOnIDF1 ->  {
                isIDF1 = true
                // Emptying the list keeps results from the previous search type from staying on
                // screen under the new choice.
                resetList()
            }

            R.id.rdSearchOnCustomerID ->  {
                isIDF1 = false
                resetList()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_fragment_status_finone, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        historyModel= HistoryModel()
        requireView().findViewById<AppCompatRadioButton>(R.id.rdSearchOnIDF1).setOnClickListener(this)
        requireView().findViewById<AppCompatRadioButton>(R.id.rdSearchOnCustomerID).setOnClickListener(this)
        // Labels are taken from MainApplication.locale at runtime, overwriting whatever text the
        // layout gives them.
        requireView().findViewById<AppCompatRadioButton>(R.id.rdSearchOnCustomerID).text = MainApplication.locale.customerid
        requireView().findViewById<AppCompatRadioButton>(R.id.rdSearchOnIDF1).text = MainApplication.locale.idf1
        // Only IME_ACTION_SEARCH starts a lookup; every other editor action is ignored.
        requireView().findViewById<EditText>(R.id.edSearch).setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard()
                    if (isIDF1) {
                        // The query is read here, before the field is cleared below, so the model
                        // receives what the user typed.
                        historyModel?.getStatusFinOneByIDF1(this@FragmentStatusFinOne,requireView().findViewById<EditText>(R.id.edSearch).text.toString())
                    } else {
                        historyModel?.getStatusFinOneByCMND(this@FragmentStatusFinOne,requireView().findViewById<EditText>( R.id.edSearch).text.toString())
                    }
                    requireView().findViewById<EditText>(R.id.edSearch).setText("")
                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // for it still runs.
                return false
            }
        })

    }

    private fun hideSoftKeyboard() {
        val inputMethodManager = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the window token of whichever view has focus, so the keyboard attached to that
        // window is the one hidden.
        inputMethodManager.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
    }

    /**
     * Swaps in a fresh adapter over an empty list, with a new layout manager, rather than clearing
     * the existing adapter.
     */
    private fun resetList() {
        requireView().findViewById<RecyclerView>(R.id.recyclerStatusFinoneHistory).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerStatusFinoneHistory).adapter = AdapterAppStatusFineOne(context, ArrayList())
    }

    /**
     * Shows the model's message and empties the list, so no earlier result stays beside the error.
     */
    override fun errorSearch(error: String?) {
        Toast.makeText(context,error,Toast.LENGTH_SHORT).show()
        requireView().findViewById<RecyclerView>(R.id.recyclerStatusFinoneHistory).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerStatusFinoneHistory).adapter = AdapterAppStatusFineOne(context, ArrayList())
    }

    /**
     * Left empty, because this screen shows only the FinOne status result.
     */
    override fun showListUploadedHistory(list: List<HistoryEntity>) {
    }

    override fun showListSearchHistory(list: List<Content>?, isSearchDate: Boolean) {
    }

    /**
     * Builds a new adapter over the returned records each time, replacing any earlier results.
     */
    override fun showListSearchHistoryStatusFinOne(list: List<ContentFinOne>?) {
        requireView().findViewById<RecyclerView>(R.id.recyclerStatusFinoneHistory).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerStatusFinoneHistory).adapter = AdapterAppStatusFineOne(context, list!!)
    }
}
