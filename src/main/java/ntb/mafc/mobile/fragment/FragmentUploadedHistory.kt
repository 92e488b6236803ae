/*
 * Shows uploaded-document history between a start and an end date, split by the rdNewApp or
 * rdDefer choice. Both date buttons start on today's date and open a DatePickerFragment that is
 * told which button opened it. The picker's answer arrives in getDate, which writes the date onto
 * that button and then asks HistoryModel for the list using both button labels and isQDE. Results
 * come back through showListUploadedHistory into the RecyclerView, and errors show a toast.
 * Switching the radio buttons only changes the flag and empties the list, so a new query waits for
 * the next date pick.
 */
package ntb.mafc.mobile.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import ntb.mafc.mobile.R
import ntb.mafc.mobile.customadapter.AdapterHistory
import ntb.mafc.mobile.entity.Content
import ntb.mafc.mobile.entity.ContentFinOne
import ntb.mafc.mobile.entity.HistoryEntity
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.model.HistoryModel
import ntb.mafc.mobile.view.DateView
import ntb.mafc.mobile.view.HistoryView

class FragmentUploadedHistory : Fragment(), View.OnClickListener, DateView, HistoryView {

    var historyModel: HistoryModel? = null
    /**
     * Passed to getListUploadHistory: true after rdDefer is clicked, false after rdNewApp, and
     * false at start.
     */
    private var isQDE = false
    /**
     * Set in onViewCreated to yyyy-MM-dd with an English locale, so the labels, which later become
     * the query dates, keep one fixed format whatever the device language.
     */
    var simpleDateFormat : SimpleDateFormat?=null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rdNewApp -> {
                isQDE = false
                resetList()
            }
            R.id.rdDefer -> {
                isQDE = true
                resetList()
            }

            R.id.btnStartDate -> {
                // The button id travels with the dialog, so the picked date can be written back
                // onto the right button.
                showDateDialog(R.id.btnStartDate)
            }

            R.id.btnEndDate -> {
                showDateDialog(R.id.btnEndDate)
            }
        }
    }

    private fun resetList() {
        requireView().findViewById<RecyclerView>(R.id.recyclerUploadHistory).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerUploadHistory).adapter = AdapterHistory(context, ArrayList())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_fragment_uploaded_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        simpleDateFormat = SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH)
        // Both buttons start on today, so the first range covers a single day.
        requireView().findViewById<Button>(R.id.btnStartDate).text = simpleDateFormat?.format(Calendar.getInstance().timeInMillis)
        requireView().findViewById<Button>(R.id.btnEndDate).text = simpleDateFormat?.format(Calendar.getInstance().timeInMillis)
       // Created before the listeners are attached below, so getDate always finds a model.
       historyModel = HistoryModel()
        requireView().findViewById<AppCompatRadioButton>(R.id.rdNewApp).text = MainApplication.locale.newdoc
        requireView().findViewById<AppCompatRadioButton>(R.id.rdDefer).text = MainApplication.locale.qde
        requireView().findViewById<AppCompatRadioButton>(R.id.rdNewApp).setOnClickListener(this)
        requireView().findViewById<AppCompatRadioButton>(R.id.rdDefer).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnStartDate).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnEndDate).setOnClickListener(this)

    }

    private fun showDateDialog(id: Int) {
        val datePickerDialog = DatePickerFragment()
        // Makes this fragment the dialog's target, and the idbutton argument records which button
        // opened it.
        datePickerDialog.setTargetFragment(this, 0)
        val arguments = Bundle()
        arguments.putInt("idbutton", id)
        datePickerDialog.arguments = arguments
        val supportFragmentManager = activity?.supportFragmentManager
        datePickerDialog.show(supportFragmentManager, "dateDialog")
    }

    /**
     * Any id other than the two date buttons changes no label, but the query below still runs.
     */
    override fun getDate(date: String?, idButton: Int?) {
        when (idButton) {
            R.id.btnStartDate -> {
                requireView().findViewById<Button>(R.id.btnStartDate).text = date
            }

            R.id.btnEndDate -> {
                requireView().findViewById<Button>(R.id.btnEndDate).text = date
            }
        }

        // Both dates are read back from the button labels, so the query always uses exactly what
        // each button currently shows.
        historyModel?.getListUploadHistory(this, requireView().findViewById<Button>(R.id.btnStartDate).text.toString(), requireView().findViewById<Button>(R.id.btnEndDate).text.toString(), isQDE)
    }

    /**
     * A new adapter is built for each result, replacing the previous list.
     */
    override fun showListUploadedHistory(list: List<HistoryEntity>) {
        requireView().findViewById<RecyclerView>(R.id.recyclerUploadHistory).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerUploadHistory).adapter = AdapterHistory(context, list)
    }

    /**
     * Left empty, because this screen handles only the uploaded-history result.
     */
    override fun showListSearchHistory(list: List<Content>?, isSearchDate: Boolean) {
    }

    override fun showListSearchHistoryStatusFinOne(list: List<ContentFinOne>?) {
    }

    override fun errorSearch(error: String?) {
        // The application context is used, so the toast does not depend on this fragment's own
        // context.
        Toast.makeText(MainApplication.applicationContext(), error, Toast.LENGTH_SHORT).show()
    }
}
