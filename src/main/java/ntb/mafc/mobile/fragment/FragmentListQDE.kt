/*
 * Shows a searchable list of dashboard records in a RecyclerView, built from the dashboard model's
 * results plus local files that are waiting to upload. The fragment passes itself to
 * DashBoardModel as the DashboardView, and its showNumberNotifiDashboard callback rebuilds
 * listAll, which is the single list that both the initial display and the search box read from.
 * onActivityCreated must run before onResume, because it creates the configManager that onResume
 * dereferences. The search box filters listAll live on each keystroke, falling back to the full
 * list when the text is blank.
 */
package ntb.mafc.mobile.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import ntb.mafc.mobile.R
import ntb.mafc.mobile.customadapter.AdapterListQDE
import ntb.mafc.mobile.entity.DashBoard
import ntb.mafc.mobile.manager.ConfigManager
import ntb.mafc.mobile.manager.FileManager
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.model.DashBoardModel
import ntb.mafc.mobile.model.FileModel
import ntb.mafc.mobile.view.DashboardView

class FragmentListQDE : Fragment(), DashboardView {

    var recyclerView: RecyclerView? = null
    var showResult: TextView? = null
    var configManager: ConfigManager? = null
    var typeSearch:String? = null
    /**
     * Master list for the screen; it is cleared and refilled on each showNumberNotifiDashboard
     * call, and every search filters copies of it rather than changing it.
     */
    var listAll:MutableList<DashBoard>? = mutableListOf()

    private fun findViewByID(view: View) {
        recyclerView = view.findViewById(R.id.recyclerListQDE)
        showResult = view.findViewById(R.id.showResult)
    }

    private fun loadListQDE() {
        var dashboardModel = DashBoardModel()
        // A null search type is sent as an empty string.
        dashboardModel.getAllDeferAndDocumentUploaded(this, typeSearch ?: "")
    }

    /**
     * Creates a fresh layout manager and a new adapter on every call, so each search keystroke
     * rebuilds the list view; a null list fails at the non-null assertion.
     */
    private fun showListQDE(list: MutableList<DashBoard>?) {
        if (recyclerView != null) {
            recyclerView?.layoutManager = LinearLayoutManager(context)
        }
        if (recyclerView != null) {
            recyclerView?.adapter = AdapterListQDE(context, list!!)
        }
    }

    /**
     * Only hides the progress bar; the list and the result label are left as they were.
     */
    override fun errorDashBoard(error: String?) {
        if (requireView().findViewById<ProgressBar>(R.id.progressBar) != null) {
            var progressBar: ProgressBar =
                requireView().findViewById(R.id.progressBar)
            progressBar.visibility = View.INVISIBLE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        configManager = ConfigManager()

        // Starts with an empty adapter so the RecyclerView has one before any data arrives.
        listAll?.clear()
        showListQDE(listAll)
        requireView().findViewById<EditText>(R.id.edSearch)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    if (s != null && s.trim().isNotEmpty()) {
                        if (showResult != null) {
                            showResult?.visibility = View.GONE
                            recyclerView?.visibility = View.VISIBLE
                        }

                        //Search name
                        var listNames =
                            listAll?.filter { it.customer_name?.indexOf(s.toString()) ?: -1 >= 0 }
                                ?.toMutableList()

                        //Search ID
                        var listIds =
                            listAll?.filter { it.customer_id?.indexOf(s.toString()) ?: -1 >= 0 }
                                ?.toMutableList()
                        //Search APP ID
                        var listAppIds =
                            listAll?.filter { it.app_id?.indexOf(s.toString()) ?: -1 >= 0 }
                                ?.toMutableList()
                        //Search PHONE
                        var listPhones =
                            listAll?.filter {
                                it.customer_phone?.indexOf(
                                    s.toString()
                                ) ?: -1 >= 0
                            }
                                ?.toMutableList()
                        //Search LAST DATE
                        var listLastTimes =
                            listAll?.filter { it.last_time?.indexOf(s.toString()) ?: -1 >= 0 }
                                ?.toMutableList()

                        //Search F1 STATUS
                        var listF1Statuses =
                            listAll?.filter { it.status_f1?.indexOf(s.toString()) ?: -1 >= 0 }
                                ?.toMutableList()

                        // The first field with any match wins, in the order name, ID, app ID,
                        // phone, last time, F1 status, so results are never merged: a query that
                        // matches one name and three phones shows only the one name.
                        if (listNames!!.size > 0) {
                            showListQDE(listNames)
                        } else if (listIds!!.size > 0) {
                            showListQDE(listIds)
                        } else if (listAppIds!!.size > 0) {
                            showListQDE(listAppIds)
                        } else if (listPhones!!.size > 0) {
                            showListQDE(listPhones)
                        } else if (listLastTimes!!.size > 0) {
                            showListQDE(listLastTimes)
                        } else if (listF1Statuses!!.size > 0) {
                            showListQDE(listF1Statuses)
                        } else {
                            showResult?.visibility = View.VISIBLE
                            recyclerView?.visibility = View.GONE

                            showResult?.text =
                                MainApplication.getLocale().emptydata
                        }
                    } else {
                        // A blank or whitespace-only query restores the full list.
                        showResult?.visibility = View.GONE
                        recyclerView?.visibility = View.VISIBLE
                        showListQDE(listAll)
                    }
                }

            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.layout_frament_listqde, container, false)
        findViewByID(view)
        return view
    }

    override fun onResume() {
        super.onResume()
        // The spinner shows only while nothing is loaded yet; with cached rows it is hidden and
        // the reload runs quietly.
        if (configManager?.isConnectedInternet()!!) {
            if (listAll?.size == 0 && listAll != null) {
                var progressBar: ProgressBar =
                    requireView().findViewById(R.id.progressBar)
                progressBar.visibility = View.VISIBLE
            } else {
                var progressBar: ProgressBar =
                    requireView().findViewById(R.id.progressBar)
                progressBar.visibility = View.GONE
            }
            loadListQDE()
        } else {
            Toast.makeText(
                MainApplication.applicationContext(),
                MainApplication.getLocale().checkinternet,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun setSearchType(type: String?) {
        this.typeSearch = type
    }

    /**
     * Rebuilds listAll from the server rows and the local waiting files, then shows either all of
     * it or only the rows whose flag equals typeSearch.
     */
    override fun showNumberNotifiDashboard(list: List<DashBoard>) {
        listAll?.clear()

        // Rows flagged "UPLOAD" are kept only for the "UPLOAD" search type.
        if (typeSearch != "UPLOAD") {
            listAll?.addAll(list.filter { it.flag != "UPLOAD" })
        } else {
            listAll?.addAll(list)
        }

        // Each waiting file becomes a synthetic row, named from parts of the file name and dated
        // by the file's last-modified time in day-month-year form.
        var files = FileModel().listFileWaitingUploaded
        for (file in files) {
            var dashboard: DashBoard = DashBoard()
            // File names are read as name_id_channel (FileManager.folderNameParts).
            var name = FileManager.folderNameParts(file.name)
            dashboard.customer_name = name[0]
            dashboard.customer_id = name[1]
            dashboard.flag = "WAITING UPLOAD"
            dashboard.last_time = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).run {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = file.lastModified()
                this.format(calendar.time)
            }
            // Left empty rather than null, so F1-status searches still run indexOf on these rows.
            dashboard.status_f1 = ""
            listAll?.add(dashboard)
        }

        // Null, empty and "all" all show the whole list.
        if (typeSearch == "" || typeSearch == null || typeSearch == "all") {
            showListQDE(listAll)
        } else {
            // Replaces listAll with the filtered list, so later text searches only see rows of
            // this type. With typeSearch "UPLOAD", the "WAITING UPLOAD" rows added above are
            // dropped here.
            val list = listAll?.filter { it.flag == typeSearch }?.toMutableList()
            listAll = list!!
            showListQDE(listAll)
        }


        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
    }
}
