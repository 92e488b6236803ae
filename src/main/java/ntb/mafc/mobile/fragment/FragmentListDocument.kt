/*
 * Shows the documents of one group, as fetched from the server, in a list, and turns the entries
 * marked as required into folders. onViewCreated starts the request with this fragment as the
 * FileView. The list comes back through showListDocument, which stores it and fills the
 * RecyclerView. The select button reads that stored list, creates the folders and closes the
 * fragment.
 */
package ntb.mafc.mobile.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar

import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.DocumentActivity
import ntb.mafc.mobile.customadapter.AdapterListDocument
import ntb.mafc.mobile.entity.FileEntity
import ntb.mafc.mobile.manager.FileManager
import ntb.mafc.mobile.model.FileModel
import ntb.mafc.mobile.view.FileView

class FragmentListDocument : Fragment(),FileView{

    /**
     * Views, models and the file list stay null until onViewCreated or showListDocument assigns
     * them.
     */
    var fileModel : FileModel? = null
    var btnSelect : ImageButton? = null
    var groupName : String? = null
    var listFile : List<FileEntity>? = null
    var recyclerView: RecyclerView? = null
    var progessBar: ProgressBar? = null
    var fileManager : FileManager? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_fragment_list_document,container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }
    override fun onDestroy() {
        (activity as DocumentActivity).resetAdapterFile()
        super.onDestroy()

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        groupName = arguments?.getString("group_name")
        var folderName = arguments?.getString("foldername")
        arguments?.getBoolean("isDefer")
        fileModel = FileModel()
        fileManager = FileManager(context!!)
        // The progress bar stays visible until showListDocument hides it.
        fileModel?.getListFileFromServer(groupName,this)
        recyclerView = view.findViewById(R.id.recylerImportantUser)
        progessBar = view.findViewById(R.id.progressbar)
        btnSelect = view.findViewById(R.id.btnSelect)
        // Create a file in the folder for every document marked as required, then close
        btnSelect?.setOnClickListener(View.OnClickListener {
            // If the list has not arrived yet, listFile is null, so no folder is made but the
            // fragment still closes. For example, folder "A" and short name "X" give "A/X".
            listFile?.filter { e -> e.is_required==true }?.forEach { e ->
                fileManager?.createFolder(folderName+"/"+e.short_document_name)
            }
            activity?.supportFragmentManager?.popBackStack()
        })
        view.findViewById<ImageButton>(R.id.btnClose).setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    override fun showListDocument(listFile: List<FileEntity>?) {
        progessBar?.visibility = View.GONE
        this.listFile = listFile
        // Every entry starts unmarked, so the select button only acts on entries set to required
        // after loading.
        if (listFile != null) {
            for (item in listFile){
                item.is_required = false
            }
        }
        recyclerView?.layoutManager = LinearLayoutManager(context)
        // A null list shows as an empty list.
        recyclerView?.adapter = AdapterListDocument(context,listFile ?: emptyList())
    }

    /**
     * Upload results are ignored on this screen.
     */
    override fun uploadSuccess() {
    }

    override fun uploadFaile(error: String?) {
    }


}
