package com.alterel.widerpay.myutils.listeners

interface ResponseListener {
    /**
     * userSignedOut is true when the user confirmed signing out, false when they declined.
     */
    fun responseReceived(userSignedOut: Boolean)
}
