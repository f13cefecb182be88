/*
 * A callback pair that reports either a result or an error, each tagged with a call code.
 */
package com.alterel.widerpay.myutils.listeners

interface MyCallBackListener {
    fun onProcessComplete(result: String?, callCode: Int)
    fun onErrorOccur(error: String?, callCode: Int)
}
