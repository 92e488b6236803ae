/*
 * Shows a dashboard of per-status document counts, with notification badges, and lets each card
 * open a matching list. onActivityCreated creates the models and attaches the card click handlers.
 * onStart asks DashBoardModel for the counts, passing this fragment as the DashboardView, and
 * reads the waiting-upload count from FileModel. onResume then writes the localized titles and
 * that count. Because onStart runs before onResume, the count is fresh when it is shown.
 */
package ntb.mafc.mobile.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import java.util.ArrayList

import kotlinx.android.synthetic.main.layout_fragment_dashboard2.*

import ntb.mafc.mobile.R
import ntb.mafc.mobile.activity.HomePageActivity
import ntb.mafc.mobile.activity.ManageDocumentActivity
import ntb.mafc.mobile.customadapter.ViewPagerAdapter
import ntb.mafc.mobile.entity.DashBoard
import ntb.mafc.mobile.manager.MainApplication
import ntb.mafc.mobile.model.DashBoardModel
import ntb.mafc.mobile.model.FileModel
import ntb.mafc.mobile.model.UserModel
import ntb.mafc.mobile.view.DashboardView

@SuppressLint("SetTextI18n")
class FragmentDashBoard : Fragment(), DashboardView {

    var dashBoardModel: DashBoardModel? = null
    /**
     * Created in onActivityCreated and null before that, so every use goes through a safe call.
     */
    var modelDashboardModel: DashBoardModel? = null
    var userModel: UserModel? = null
    var list : List<DashBoard> = ArrayList()
    /**
     * Updated in each onStart from FileModel's waiting list and shown by setLanguage, for example
     * 3 waiting files display as "(3)".
     */
    var numberWaitingUpload = 0
    /**
     * Maps list positions to cards out of order: index 5 goes to card 1, 0 to card 2, 3 to card 3,
     * 1 to card 5, 2 to card 6 and 4 to card 7. A non-empty list needs at least six entries. An
     * empty list leaves every view as it was.
     */
    override fun showNumberNotifiDashboard(list: List<DashBoard>) {
        if (!list.isEmpty()) {
            txtTotalNumber1.text = "("+list[5].sl+")"
            txtTotalNumber2.text = "("+list[0].sl+")"
            txtTotalNumber3.text = "("+list[3].sl+")"
            txtTotalNumber5.text = "("+list[1].sl+")"
            txtTotalNumber6.text = "("+list[2].sl+")"
            txtTotalNumber7.text = "("+list[4].sl+")"

            // A null tong_notification throws here. A badge is only visible while its count is
            // above zero.
            if (list[5].tong_notification!! > 0) {
                txtNumberNotify1.text = list[5].tong_notification.toString()
                txtNumberNotify1.visibility = View.VISIBLE
            } else txtNumberNotify1.visibility = View.GONE
            if (list[0].tong_notification!! > 0) {
                txtNumberNotify2.text = list[0].tong_notification.toString()
                txtNumberNotify2.visibility = View.VISIBLE
            } else txtNumberNotify2.visibility = View.GONE
            if (list[3].tong_notification!! > 0) {
                txtNumberNotify3.text = list[3].tong_notification.toString()
                txtNumberNotify3.visibility = View.VISIBLE
            } else txtNumberNotify3.visibility = View.GONE
            if (list[1].tong_notification!! > 0) {
                txtNumberNotify5.text = list[1].tong_notification.toString()
                txtNumberNotify5.visibility = View.VISIBLE
            } else txtNumberNotify5.visibility = View.GONE
            if (list[2].tong_notification!! > 0) {
                txtNumberNotify6.text = list[2].tong_notification.toString()
                txtNumberNotify6.visibility = View.VISIBLE
            } else txtNumberNotify6.visibility = View.GONE
            if (list[4].tong_notification!! > 0) {
                txtNumberNotify7.text = list[4].tong_notification.toString()
                txtNumberNotify7.visibility = View.VISIBLE
            } else txtNumberNotify7.visibility = View.GONE
        }

    }


    override fun errorDashBoard(error: String?) {

    }

    /**
     * Pulls every label from MainApplication.getLocale() and repeats on each resume, so the labels
     * follow the current locale.
     */
    private fun setLanguage(){
        textView.text = MainApplication.getLocale().waitingupload
        txtTitle.text = MainApplication.getLocale().waitingupload
        txtTotalNumber.text = "($numberWaitingUpload)"
        textView1.text = MainApplication.getLocale().progresssgb
        txtTitle1.text = MainApplication.getLocale().uploaded
        txtTitle2.text = MainApplication.getLocale().inpropress
        txtTitle3.text = MainApplication.getLocale().finishqde
        textView2.text = MainApplication.getLocale().other

        txtTitle5.text = MainApplication.getLocale().removeqdesgb
        txtTitle6.text = MainApplication.getLocale().removeqde
        txtTitle7.text = MainApplication.getLocale().cancel
        txtTitle8.text = MainApplication.getLocale().all


    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passes false for attach because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.layout_fragment_dashboard2, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Fresh model instances are built here, so onStart can use them once the activity exists.
        modelDashboardModel = DashBoardModel()
        userModel = UserModel()
        cardView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Launched through the host activity with request code 10, so the result reaches
                // the activity's onActivityResult rather than this fragment. The extra flags the
                // waiting-upload case.
                activity?.startActivityForResult(Intent(context, ManageDocumentActivity::class.java)
                    .putExtra("iswaitingupload",true),10)
            }
        })
        cardView1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showListFragmentQDE(context, "UPLOAD")
            }
        })
        cardView2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showListFragmentQDE(context, "IN PROGRESS")
            }
        })
        cardView3.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showListFragmentQDE(context, "FINISH DE")
            }
        })
        cardView5.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Records that the current user viewed the "SAIGON BPO" notifications, then opens
                // the list. The !! throws when the user info has no fullname.
                modelDashboardModel?.updateViewerNotification(userModel?.infoUser?.fullname!!,"SAIGON BPO",0)
                showListFragmentQDE(context, "DEFER SGB")

            }
        })
        cardView6.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The same viewer update as card 5 but for "MAFC", before opening the "DEFER MAFC"
                // list.
                modelDashboardModel?.updateViewerNotification(userModel?.infoUser?.fullname!!,"MAFC",0)
                showListFragmentQDE(context, "DEFER MAFC")
            }
        })
        cardView7.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showListFragmentQDE(context, "CANCEL")

            }
        })
        cardView8.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Uses lowercase "all", unlike the uppercase types passed by the other cards.
                showListFragmentQDE(context, "all")
            }
        })


    }

    // Switches the home pager to the QDE list page (index 3) filtered by the given search type
    private fun showListFragmentQDE(
        context: Context?,
        type: String
    ) {
        // Casts the context to HomePageActivity and the pager adapter to ViewPagerAdapter, and
        // expects page 3 to be a FragmentListQDE. Any other host, adapter or page type throws a
        // ClassCastException.
        val pager = (context as HomePageActivity).findViewById<ViewPager>(R.id.viewPager)
        (pager?.adapter as ViewPagerAdapter).listFragment[3].let { fragmentListQDE ->
            (fragmentListQDE as FragmentListQDE).setSearchType(type)
            // The search type is set on the target fragment first, and only then does the pager
            // move to it.
            pager.currentItem = 3
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs after onStart, so txtTotalNumber shows the count taken in the same start.
        setLanguage()
    }

    override fun onStart() {
        super.onStart()

        // The model reports the counts back through this fragment's DashboardView methods, for
        // example showNumberNotifiDashboard.
        modelDashboardModel?.getNumberNotifyDashboardCurrentUser(this)

        // Recounted on every start, so returning from ManageDocumentActivity reflects uploads done
        // there.
        numberWaitingUpload = FileModel().listFileWaitingUploaded.size

    }



}
