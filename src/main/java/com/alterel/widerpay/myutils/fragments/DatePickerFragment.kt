/*
 * Shows a date picker dialog opened on today's date and passes the chosen date to a listener kept
 * in the companion object rather than in the fragment itself. NewInstance has to be called before
 * the dialog is shown, because it is the only place the listener gets set. onDateSet reads that
 * listener and does nothing while it is null.
 */
package com.alterel.widerpay.myutils.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.widget.DatePicker

import com.alterel.widerpay.myutils.listeners.MyDatePickerListener

import java.util.Calendar

class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // The dialog counts months from 0; the listener gets 1..12.
        listener?.selectedDate(year, month + 1, dayOfMonth)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Calendar.MONTH is already zero-based, which is what DatePickerDialog expects, so no
        // shift is needed when opening the dialog.
        val cal = Calendar.getInstance()

        val year = cal[Calendar.YEAR]
        val month = cal[Calendar.MONTH]
        val day = cal[Calendar.DAY_OF_MONTH]

        return DatePickerDialog(requireActivity(), this, year, month, day)
    }

    companion object {
        /**
         * Shared by every instance; each NewInstance call replaces the listener that earlier
         * fragments report to.
         */
        private var listener: MyDatePickerListener? = null

        @JvmStatic
        fun NewInstance(listener: MyDatePickerListener): DatePickerFragment {
            this.listener = listener
            return DatePickerFragment()
        }
    }
}
