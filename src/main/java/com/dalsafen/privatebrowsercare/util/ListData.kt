/*
 * Holds a row's text and its checked flag, read and written through getVal and setVal.
 */
package com.dalsafen.privatebrowsercare.util

/** One row of a single-choice list: its text and whether it is checked. */
class ListData(var str: String, private var value: Boolean) {
    fun getVal(): Boolean = value

    fun setVal(value: Boolean) {
        this.value = value
    }
}
