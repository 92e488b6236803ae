/*
 * Binds one dashboard record to a recycler row and wires its tap. The reason, app id and
 * last-status lines are made visible first and then hidden again as this item requires. The card
 * colour comes from the flag. Tapping a row whose flag is not "UPLOAD" copies the record into a
 * NotificationEntity and opens DetailNotificationActivity for a result. For that, the context must
 * be the hosting HomePageActivity.
 */
package ntb.mafc.mobile.holder

import android.content.Context
import android.content.Intent
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.DetailNotificationActivity
import ntb.mafc.mobile.activity.HomePageActivity
import ntb.mafc.mobile.entity.DashBoard
import ntb.mafc.mobile.entity.Defer
import ntb.mafc.mobile.entity.NotificationEntity
import ntb.mafc.mobile.manager.FileManager
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.model.DeferModel
import ntb.mafc.mobile.model.UserModel

class HolderListQDE(itemView:View, val context:Context?):RecyclerView.ViewHolder(itemView) {

    var fileManager: FileManager?
    var deferModel:DeferModel?
    var userModel:UserModel?
    var defer: Defer?=null

    init {
        // The constructor's context must be non-null, because the `!!` here throws on null before
        // any row is bound.
        fileManager = FileManager(context!!)
        deferModel = DeferModel()
        userModel = UserModel()
    }

    fun bindData(item: DashBoard?){
            itemView.findViewById<TextView>(R.id.txtCustomerName).text = item?.customer_name
            itemView.findViewById<TextView>(R.id.txtCustomerID).setText(MainApplication.locale.customerid+" : "+item?.customer_id)
            itemView.findViewById<TextView>(R.id.txtDateExpired).setText(MainApplication.locale.date+" : "+item?.last_time)
            itemView.findViewById<TextView>(R.id.txtStatus).setText(item?.flag)
            itemView.findViewById<TextView>(R.id.txtLastStatus).setText(MainApplication.locale.status+" : "+ item?.status_f1)
            // A recycled row may carry lines hidden for its previous item.
            itemView.findViewById<TextView>(R.id.txtReason).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.txtIDF1).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.txtLastStatus).visibility = View.VISIBLE
        // Reason priority is reason_sgb, then reason_mafc, then the line is hidden. A null
        // reason_sgb still passes the `!= ""` test, so it shows "reason : " with empty text. For
        // example, reason_sgb "" and reason_mafc "X" gives "reason : X".
        if (item?.reason_sgb!=""){
            itemView.findViewById<TextView>(R.id.txtReason).setText(MainApplication.locale.reason+" : "+ (item?.reason_sgb ?: ""))
        }else if(item!!.reason_mafc!=""){
            itemView.findViewById<TextView>(R.id.txtReason).setText(MainApplication.locale.reason+" : "+ (item?.reason_mafc ?: ""))
        }else{
            itemView.findViewById<TextView>(R.id.txtReason).setVisibility(View.GONE)
        }
        // An empty app id hides the IDF1 line; any other value is shown after the localized label.
        if(item?.app_id!=""){
            itemView.findViewById<TextView>(R.id.txtIDF1).setText(MainApplication.locale.idf1+" : "+ item?.app_id)
        }else if(item!!.app_id==""){
            itemView.findViewById<TextView>(R.id.txtIDF1).setVisibility(View.GONE)
        }

            // Unknown flags fall back to cyan, the same colour as "IN PROGRESS". "FINISH DE",
            // "DEFER UPLOAD" and "UPLOAD" all share green, and both defer states use orange.
            when(item?.flag){
                "IN PROGRESS"->{
                    itemView.findViewById<CardView>(R.id.containerStatus).setBackgroundResource(R.color.colorCyan)
                }
                "CANCEL"->{
                    itemView.findViewById<CardView>(R.id.containerStatus).setBackgroundResource(R.color.colorRed)
                }
                "DEFER MAFC"->{
                    // For "DEFER MAFC" this overwrites any reason_sgb text chosen above. It
                    // changes only the text, so a line hidden earlier stays hidden.
                    itemView.findViewById<TextView>(R.id.txtReason).setText(MainApplication.locale.reason+" : "+ item?.reason_mafc)
                    itemView.findViewById<CardView>(R.id.containerStatus).setBackgroundResource(R.color.colorOrgane)
                }
                "DEFER SGB"->{
                    itemView.findViewById<CardView>(R.id.containerStatus).setBackgroundResource(R.color.colorOrgane)
                }
                "FINISH DE"->{
                    itemView.findViewById<CardView>(R.id.containerStatus).setBackgroundResource(R.color.colorGreen)
                }
                "DEFER UPLOAD"->{
                    itemView.findViewById<CardView>(R.id.containerStatus).setBackgroundResource(R.color.colorGreen)
                }
                "UPLOAD"->{
                    itemView.findViewById<CardView>(R.id.containerStatus).setBackgroundResource(R.color.colorGreen)
                    // Only uploaded items lose the last-status line; the reset above restores it
                    // when the row is reused.
                    itemView.findViewById<TextView>(R.id.txtLastStatus).setVisibility(View.GONE)
                }
                else ->{
                    itemView.findViewById<CardView>(R.id.containerStatus).setBackgroundResource(R.color.colorCyan)
                }
            }

         // The listener is replaced on every bind, so a recycled row always opens the item it
         // currently shows.
         itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // uploaded items open no detail screen
                when(item?.flag){
                    "UPLOAD"->{
                    }
                    else->{
                        // Field names differ between the two entities: status_f1 goes to
                        // last_cas_status, last_time to date_app_creation, and defer_stt to
                        // is_defer.
                        val intent = Intent(context, DetailNotificationActivity::class.java)
                        var notify = NotificationEntity()
                        notify.client_name = item?.customer_name
                        notify.app_id = item?.app_id
                        notify.date_app_creation = item?.last_time
                        notify.last_cas_status = item?.status_f1
                        notify.reason_sgb = item?.reason_sgb
                        notify.reason_mafc = item?.reason_mafc
                        notify.client_id = item?.customer_id
                        notify.is_defer = item?.defer_stt
                        notify.customer_phone = item?.customer_phone
                        // Passing the whole entity through putExtra requires NotificationEntity to
                        // be Serializable or Parcelable. The cast on the next line throws if the
                        // context is not a HomePageActivity. With request code 123, the result
                        // returns to that activity's onActivityResult.
                        intent.putExtra("datanotifyfromlistqde",notify)
                        (context as HomePageActivity).startActivityForResult(intent, 123)
                    }
                }
            }
        })
    }
}
