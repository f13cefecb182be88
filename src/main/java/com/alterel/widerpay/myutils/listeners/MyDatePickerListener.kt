/*
 * Callback through which DatePickerFragment reports the date the user set.
 */
package com.alterel.widerpay.myutils.listeners

interface MyDatePickerListener {
    /**
     * month lies in 1..12.
     */
    fun selectedDate(year: Int, month: Int, day: Int)
}
