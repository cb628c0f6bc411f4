/*
 * Callback for a finished bookmark edit or delete; isdelete is true only after a delete.
 */
package com.dalsafen.privatebrowsercare.listener

interface OnProcessFinishedListener {
    fun processFinishedListener(isdelete: Boolean)
}
