/*
 * Shows an application-status history screen with two search modes: by a date range filtered by
 * status, or by customer ID. Date buttons open a DatePickerFragment targeted at this fragment, and
 * the chosen date returns through getDate. The status spinner also starts a date search. Both
 * searches go through HistoryModel, which calls back into showListSearchHistory or errorSearch.
 * The radio buttons only swap which search container is visible.
 */
package ntb.mafc.mobile.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import kotlinx.android.synthetic.main.layout_fragment_appstatus.*
import kotlinx.android.synthetic.main.layout_fragment_appstatus.view.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import ntb.mafc.mobile.R
import ntb.mafc.mobile.customadapter.AdapterAppStatus
import ntb.mafc.mobile.entity.Content
import ntb.mafc.mobile.entity.ContentFinOne
import ntb.mafc.mobile.entity.HistoryEntity
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.model.HistoryModel
import ntb.mafc.mobile.view.DateView
import ntb.mafc.mobile.view.HistoryView

class FragmentAppStatusHistory:Fragment(),View.OnClickListener,HistoryView , AdapterView.OnItemSelectedListener,DateView {
    /**
     * Formats dates as yyyy-MM-dd; the same strings are read back from the button texts as query
     * bounds.
     */
    var simpleDateFormat: SimpleDateFormat? = null
    var historyModel: HistoryModel?= null
    /**
     * Stays null until the spinner reports a selection, and is passed to the date query as-is.
     */
    var typeSelect : String?=null
    var isSearchDate : Boolean =true
    var listChoiceStatus: MutableList<String> = mutableListOf("ALL","BAD", "PROCESSING", "SUCCESS", "DEFER")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_fragment_appstatus,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        // Both bounds start at today, so a search made before any picking covers a single day.
        view.btnStartDate.text = simpleDateFormat?.format(Calendar.getInstance().timeInMillis)
        view.btnEndDate.text = simpleDateFormat?.format(Calendar.getInstance().timeInMillis)
        historyModel = HistoryModel()
        view.spinnerStatus.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1,MainApplication.getLocale().listSpinnerStatus)
        setLanguage()
        with(view){
            btnStartDate.setOnClickListener (this@FragmentAppStatusHistory)
            btnEndDate.setOnClickListener (this@FragmentAppStatusHistory)
            rdSearchOnId.setOnClickListener(this@FragmentAppStatusHistory)
            rdSearchOnDate.setOnClickListener(this@FragmentAppStatusHistory)
        }
        // Pressing the keyboard's search action runs the ID search with the raw text in the field.
        view.edSearchIDCustomer.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(textview: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    hideSoftKeyboard()
                    historyModel?.getListHistoryById(this@FragmentAppStatusHistory,view.edSearchIDCustomer.text.toString())
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false
            }
        })
        view.spinnerStatus.onItemSelectedListener = this@FragmentAppStatusHistory

    }

    private fun hideSoftKeyboard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
    }

    /**
     * Uses the synthetic view properties of the fragment's own view, so it must run after
     * onCreateView has returned a view.
     */
    private fun setLanguage(){
        rdSearchOnDate.text = MainApplication.getLocale().searchondate
        rdSearchOnId.text = MainApplication.getLocale().searchonid
    }
    /**
     * The button ID goes into the arguments under "idbutton". The target fragment lets the picker
     * reach this fragment, whose getDate matches that ID against the two buttons.
     */
    private fun showDateDialog(idbutton: Int){
        val calendarDialogFragment = DatePickerFragment()
        calendarDialogFragment.setTargetFragment(this,0)
        val bundle = Bundle()
        bundle.putInt("idbutton",idbutton)
        calendarDialogFragment.arguments = bundle
        calendarDialogFragment.show(activity?.supportFragmentManager,"dateDialog")
    }
    /**
     * The radio buttons hide the keyboard and show one container while hiding the other.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btnStartDate->{
                showDateDialog(R.id.btnStartDate)
            }
            R.id.btnEndDate->{
                showDateDialog(R.id.btnEndDate)
            }
            R.id.rdSearchOnDate->{
                isSearchDate = true
                hideSoftKeyboard()
                containerSearchOnDate.visibility = View.VISIBLE
                containerSearchOnID.visibility = View.GONE
            }
            R.id.rdSearchOnId->{
                isSearchDate = false
                hideSoftKeyboard()
                containerSearchOnDate.visibility = View.GONE
                containerSearchOnID.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Either bound changing re-reads both button texts, so every query uses the full current range
     * plus the selected status.
     */
    override fun getDate(date: String?, idbutton: Int?) {
        when(idbutton){
            R.id.btnStartDate->{
                btnStartDate.text = date
                historyModel?.getListHistoryByDate(this,btnStartDate.text.toString(),btnEndDate.text.toString(),typeSelect)
            }
            R.id.btnEndDate->{
                btnEndDate.text = date
                historyModel?.getListHistoryByDate(this,btnStartDate.text.toString(),btnEndDate.text.toString(),typeSelect)
            }
        }
    }

    //Call back from History model
    override fun showListSearchHistory(listSearch: List<Content>?,type:Boolean) {
        // A true type fills the date results list and a false type fills the ID results list. A
        // null list throws on the non-null assertion.
        if (type){
            recyclerSearchOnDate.layoutManager = LinearLayoutManager(context)
            recyclerSearchOnDate.adapter = AdapterAppStatus(context,listSearch!!)
        }
        else{
            recyclerSearchOnID.layoutManager = LinearLayoutManager(context)
            recyclerSearchOnID.adapter = AdapterAppStatus(context,listSearch!!)
        }
    }
    //Not implement interface
    override fun showListSearchHistoryStatusFinOne(listFinOne: List<ContentFinOne>?) {
    }
    //Not implement interface
    override fun showListUploadedHistory(listUploaded: List<HistoryEntity>) {
    }
    /**
     * Shows the model's error text as a short toast.
     */
    override fun errorSearch(messageError: String?) {
        Toast.makeText(context,messageError,Toast.LENGTH_SHORT).show()
    }

    /**
     * The position indexes listChoiceStatus, not the localized list shown in the spinner. Both
     * lists must have the same entries in the same order; for example, position 2 sends
     * "PROCESSING". A spinner usually reports its initial selection too, which would run a search
     * for "ALL" over today's date.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        typeSelect = listChoiceStatus[position]
        historyModel?.getListHistoryByDate(this,btnStartDate.text.toString(),btnEndDate.text.toString(),typeSelect)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

}
