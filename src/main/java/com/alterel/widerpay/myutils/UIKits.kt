package com.alterel.widerpay.myutils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog

import com.alterel.widerpay.myutils.listeners.ResponseListener

class UIKits {
    companion object {
        /**
         * Asks whether to sign out; Yes reports responseReceived(true), No reports false.
         */
        fun promptLogout(activity: Activity, listener: ResponseListener) {
            AlertDialog.Builder(activity)
                    .setTitle("Sign Out")
                    .setMessage("Do you want to sign out?")
                    .setPositiveButton("Yes") { _, _ -> listener.responseReceived(true) }
                    .setNegativeButton("No") { _, _ -> listener.responseReceived(false) }
                    .show()
        }

        /**
         * Opens a mail app with a new mail to the given addresses.
         */
        fun sendMail(to: Array<String>, subject: String, body: String, context: Context) {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to.joinToString(",")))
            intent.putExtra(Intent.EXTRA_EMAIL, to)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, body)
            context.startActivity(intent)
        }

        /**
         * Opens the address in the browser (or the app that handles it).
         */
        fun loadWebPage(context: Context, url: String) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }
}
