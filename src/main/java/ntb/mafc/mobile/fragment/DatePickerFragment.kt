package ntb.mafc.mobile.fragment

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.widget.DatePicker

import java.util.Calendar

import ntb.mafc.mobile.view.DateView

class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    var dateView: DateView? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the current date as the default date in the picker
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        // Create a new instance of DatePickerDialog and return it
        return DatePickerDialog(activity!!, this, year, month, day)
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // Do something with the date chosen by the user
                dateView = this.targetFragment as? DateView

        // Null without arguments; getInt gives 0 when the key is absent.
        val idbutton = this.arguments?.getInt("idbutton")

            // Calendar months are zero-based, hence month+1. For example, month 2 and day 5 give
            // "Y-3-5", with no zero padding.
            dateView?.getDate("$year-${month+1}-$dayOfMonth", idbutton)

    }
}
