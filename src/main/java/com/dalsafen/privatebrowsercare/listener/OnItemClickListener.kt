/*
 * Callback that reports which list row was clicked, by its position.
 */
package com.dalsafen.privatebrowsercare.listener

interface OnItemClickListener {
    fun onItemClick(position: Int)
}
