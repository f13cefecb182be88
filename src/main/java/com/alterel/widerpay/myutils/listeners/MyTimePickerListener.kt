/*
 * Receives a picked time as an hour, a minute and an am/pm string.
 */
package com.alterel.widerpay.myutils.listeners

interface MyTimePickerListener {
    fun onSelectedTime(hour: Int, minute: Int, amPm: String)
}
