/*
 * Shows a 12-hour time picker dialog that starts at the current time and forwards the chosen time
 * to a listener. getInstance must be called first because it stores the listener in the companion,
 * which all instances share. onTimeSet turns the 24-hour result into an hour plus "am" or "pm"
 * before calling that listener.
 */
package com.alterel.widerpay.myutils.fragments

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.widget.TimePicker

import com.alterel.widerpay.myutils.listeners.MyTimePickerListener

import java.util.Calendar

class TimePickerFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        // For example, 15 gives 3 pm, 12 stays 12 pm, and 0 stays 0 am.
        val hour = if (hourOfDay in 0..12) hourOfDay else hourOfDay - 12
        val amPm = if (hourOfDay >= 12) "pm" else "am"
        listener?.onSelectedTime(hour, minute, amPm)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val cal = Calendar.getInstance()

        val hour = cal[Calendar.HOUR_OF_DAY]
        val min = cal[Calendar.MINUTE]

        return TimePickerDialog(activity, this, hour, min, false)
    }

    companion object {
        private var listener: MyTimePickerListener? = null

        fun getInstance(listener: MyTimePickerListener): TimePickerFragment {
            this.listener = listener
            return TimePickerFragment()
        }
    }
}
