/*
 * Shows a fixed set of nine dashboard tiles, each with an icon and a title taken from the current
 * locale strings, and overlays counts from a separately supplied list of counters. The nested
 * ViewHolder does both the binding and the click handling. It compares each tile's stored title
 * with the locale strings to choose which counter entry to display and what to do on a tap. Most
 * taps switch the HomePageActivity ViewPager to page 3 and set a search type on the
 * FragmentListQDE there, while the waiting-upload tile opens ManageDocumentActivity instead.
 */
package ntb.mafc.mobile.customadapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.HomePageActivity
import ntb.mafc.mobile.activity.ManageDocumentActivity
import ntb.mafc.mobile.entity.DashBoard
import ntb.mafc.mobile.fragment.FragmentListQDE
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.model.DashBoardModel
import ntb.mafc.mobile.model.FileModel
import ntb.mafc.mobile.model.UserModel

class AdapterRecyclerListDashboard(context: Context,listNotify: List<DashBoard>) : RecyclerView.Adapter<AdapterRecyclerListDashboard.ViewHolder>() {

    var context: Context? = context
    /**
     * Counter entries are read by fixed index rather than matched by title, so the order of this
     * list decides which counter lands on which tile. Indices 0 to 6 are read, so a non-empty list
     * with fewer than seven entries throws IndexOutOfBoundsException when the matching tile binds.
     */
    val listNotify: List<DashBoard> = listNotify
    /**
     * Built once at construction, so titles reflect the locale at that moment, and each !! throws
     * if a locale string is null. This is the display order, which differs from the counter order:
     * the third tile (removeqde) reads counter 2 while the fourth (removeqdesgb) reads counter 1.
     */
    val list: ArrayList<DashBoard> = run {
        val list= ArrayList<DashBoard>()

        list.add(DashBoard(R.drawable.baseline_hourglass_empty_black_48,MainApplication.getLocale().waitingupload!!))
        list.add(DashBoard(R.drawable.baseline_timer_black_48,MainApplication.getLocale().inpropress!!))
        list.add(DashBoard(R.drawable.baseline_description_black_48,MainApplication.getLocale().removeqde!!))
        list.add(DashBoard(R.drawable.baseline_contacts_black_48,MainApplication.getLocale().removeqdesgb!!))
        list.add(DashBoard(R.drawable.baseline_assignment_turned_in_black_48,MainApplication.getLocale().derferuploaded!!))
        list.add(DashBoard(R.drawable.baseline_not_interested_black_48,MainApplication.getLocale().cancel!!))
        list.add(DashBoard(R.drawable.baseline_check_circle_outline_black_48,MainApplication.getLocale().finishqde!!))
        list.add(DashBoard(R.drawable.baseline_unarchive_black_48,MainApplication.getLocale().upload!!))
        list.add(DashBoard(R.drawable.baseline_view_module_black_48,MainApplication.getLocale().all!!))

        list

    }

    /**
     * Always nine, whatever the size of listNotify.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position],context,listNotify)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.custom_view_dashboard,parent,false))
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each holder creates its own models, which are used only in the click handler to record
         * that a defer list was viewed.
         */
        var modelDashboardModel:DashBoardModel? = DashBoardModel()
        var userModel:UserModel? = UserModel()

        fun bind(item: DashBoard, context: Context?,listNumberNotify: List<DashBoard>?) {
            val imageView=itemView.findViewById<ImageView>(R.id.imageDashboard)
            val textView=itemView.findViewById<TextView>(R.id.txtTitle)
            // The !! throws if a tile has no image; Glide scales the icon to 100x100.
            Glide.with(context).load(item.image!!).override(100,100).into(imageView)
            textView.text=item.title

            // A new FileModel is created on every bind just to count waiting uploads, even for
            // tiles that never show that count.
            val model= FileModel()
            val totalWaitUpload=model.listFileWaitingUploaded.size

            // With a null or empty counter list, no counts or badges are touched, so a recycled
            // holder keeps whatever visibility it had from the layout or an earlier bind.
            if(listNumberNotify != null && listNumberNotify.isNotEmpty()) {
                // The badge is hidden first and shown again only when a tile's tong_notification
                // is above zero. txtTotalNumber is only ever made visible here, never hidden.
                itemView.findViewById<TextView>(R.id.txtNumberNotify).visibility=View.INVISIBLE
                when(item.title){
                    MainApplication.getLocale().waitingupload->{
                        itemView.findViewById<TextView>(R.id.txtTotalNumber).visibility=View.VISIBLE
                        // Shown in parentheses, so three waiting files display as "(3)".
                        itemView.findViewById<TextView>(R.id.txtTotalNumber).text="(${totalWaitUpload})"
                    }
                    MainApplication.getLocale().inpropress->{
                        itemView.findViewById<TextView>(R.id.txtTotalNumber).visibility=View.VISIBLE
                        // The in-progress tile shows the sl of counter 0 and never gets a badge.
                        itemView.findViewById<TextView>(R.id.txtTotalNumber).text="(${listNumberNotify.get(0).sl})"
                    }
                    MainApplication.getLocale().removeqdesgb->{
                        itemView.findViewById<TextView>(R.id.txtTotalNumber).visibility=View.VISIBLE
                        itemView.findViewById<TextView>(R.id.txtTotalNumber).text="(${listNumberNotify.get(1).sl})"
                        // For example, counter 1 with sl 12 and tong_notification 2 shows "(12)"
                        // plus a badge "2". With tong_notification 0 the badge stays hidden, and a
                        // null value throws here.
                        if(listNumberNotify.get(1).tong_notification!!>0){
                            itemView.findViewById<TextView>(R.id.txtNumberNotify).text="${listNumberNotify.get(1).tong_notification}"
                            itemView.findViewById<TextView>(R.id.txtNumberNotify).visibility=View.VISIBLE
                        }
                    }
                    MainApplication.getLocale().removeqde->{
                        itemView.findViewById<TextView>(R.id.txtTotalNumber).visibility=View.VISIBLE
                        itemView.findViewById<TextView>(R.id.txtTotalNumber).text="(${listNumberNotify.get(2).sl})"
                        if(listNumberNotify.get(2).tong_notification!!>0){
                            itemView.findViewById<TextView>(R.id.txtNumberNotify).text="${listNumberNotify.get(2).tong_notification}"
                            itemView.findViewById<TextView>(R.id.txtNumberNotify).visibility=View.VISIBLE
                        }
                    }
                    MainApplication.getLocale().derferuploaded->{
                        itemView.findViewById<TextView>(R.id.txtTotalNumber).visibility=View.VISIBLE
                        itemView.findViewById<TextView>(R.id.txtTotalNumber).text="(${listNumberNotify.get(3).sl})"
                        if(listNumberNotify.get(3).tong_notification!!>0){
                            itemView.findViewById<TextView>(R.id.txtNumberNotify).text="${listNumberNotify.get(3).tong_notification}"
                            itemView.findViewById<TextView>(R.id.txtNumberNotify).visibility=View.VISIBLE
                        }
                    }
                    MainApplication.getLocale().cancel->{
                        itemView.findViewById<TextView>(R.id.txtTotalNumber).visibility=View.VISIBLE
                        // Cancel reads counter 5 and finish reads counter 4, the reverse of their
                        // tile order.
                        itemView.findViewById<TextView>(R.id.txtTotalNumber).text="(${listNumberNotify.get(5).sl})"
                        if(listNumberNotify.get(5).tong_notification!!>0){
                            itemView.findViewById<TextView>(R.id.txtNumberNotify).text="${listNumberNotify.get(5).tong_notification}"
                            itemView.findViewById<TextView>(R.id.txtNumberNotify).visibility=View.VISIBLE
                        }
                    }
                    MainApplication.getLocale().finishqde->{
                        itemView.findViewById<TextView>(R.id.txtTotalNumber).visibility=View.VISIBLE
                        itemView.findViewById<TextView>(R.id.txtTotalNumber).text="(${listNumberNotify.get(4).sl})"
                        if(listNumberNotify.get(4).tong_notification!!>0){
                            itemView.findViewById<TextView>(R.id.txtNumberNotify).text="${listNumberNotify.get(4).tong_notification}"
                            itemView.findViewById<TextView>(R.id.txtNumberNotify).visibility=View.VISIBLE
                        }
                    }
                    MainApplication.getLocale().upload->{
                        itemView.findViewById<TextView>(R.id.txtTotalNumber).visibility=View.VISIBLE
                        itemView.findViewById<TextView>(R.id.txtTotalNumber).text="(${listNumberNotify.get(6).sl})"
                        if(listNumberNotify.get(6).tong_notification!!>0){
                            itemView.findViewById<TextView>(R.id.txtNumberNotify).text="${listNumberNotify.get(6).tong_notification}"
                            itemView.findViewById<TextView>(R.id.txtNumberNotify).visibility=View.VISIBLE
                        }
                    }
                    else ->{itemView.findViewById<TextView>(R.id.txtNumberNotify).visibility=View.INVISIBLE}
                }
            }

            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    when(item.title){
                        MainApplication.getLocale().removeqde->{
                            // The viewing is recorded before navigation with the user's full name,
                            // the label "MAFC" and 0. If the user info or fullname is null, the !!
                            // throws and no navigation happens.
                            modelDashboardModel?.updateViewerNotification(userModel?.getInfoUser()?.fullname!!,"MAFC",0)
                            showListFragmentQDE(context,"DEFER MAFC")
                        }
                        MainApplication.getLocale().waitingupload->{
                            // This tile bypasses the pager and opens ManageDocumentActivity with
                            // the extra iswaitingupload set to true. Nothing happens when context
                            // is null.
                            if(context!=null){
                                context.startActivity(Intent(context,ManageDocumentActivity::class.java).putExtra("iswaitingupload",true))
                            }
                        }
                        MainApplication.getLocale().inpropress->{
                            showListFragmentQDE(context,"IN PROGRESS")
                        }
                        MainApplication.getLocale().removeqdesgb->{
                            // Same as the removeqde tile, but it records the label "SAIGON BPO".
                            modelDashboardModel?.updateViewerNotification(userModel?.getInfoUser()?.fullname!!,"SAIGON BPO",0)
                            showListFragmentQDE(context,"DEFER SGB")
                        }
                        MainApplication.getLocale().upload->showListFragmentQDE(context,"UPLOAD")
                        // The "all" tile passes an empty search type.
                        MainApplication.getLocale().all->showListFragmentQDE(context,"")
                        // No tile built above carries the otherstatus title, so this branch fires
                        // only if that string equals a tile title not matched by an earlier
                        // branch.
                        MainApplication.getLocale().otherstatus->showListFragmentQDE(context,"all")
                        MainApplication.getLocale().derferuploaded->showListFragmentQDE(context,"DEFER UPLOAD")
                        MainApplication.getLocale().finishqde->showListFragmentQDE(context,"FINISH DE")
                        MainApplication.getLocale().cancel->showListFragmentQDE(context,"CANCEL")
                    }
                }

            })

        }

        // Switches the home pager to the QDE list page (index 3) filtered by the given type
        private fun showListFragmentQDE(context: Context?,type:String) {
            // The cast requires the adapter's context to be a HomePageActivity. Any other context,
            // or null, throws here.
            val pager=(context as HomePageActivity).findViewById<ViewPager>(R.id.viewPager)
            val adapter=pager?.adapter
            // Requires the pager's adapter to be a ViewPagerAdapter whose fourth fragment is a
            // FragmentListQDE. A missing adapter or a different fragment at index 3 throws on the
            // cast.
            val fragmentQDE=(adapter as ViewPagerAdapter).listFragment[3] as FragmentListQDE
            fragmentQDE.setSearchType(type)
            // The search type is set before the page switch, and this index must stay equal to the
            // list index read above.
            pager?.currentItem= 3
        }
    }


}
