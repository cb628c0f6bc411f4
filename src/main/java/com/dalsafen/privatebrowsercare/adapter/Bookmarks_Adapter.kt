/*
 * RecyclerView adapter that shows bookmarks with their icon, title and domain, and lets each row
 * be opened, edited or deleted. The constructor copies the incoming list into actualList, so
 * filter always searches the full set while it rewrites listdata in place, and listdata is the
 * list the rows are bound from. The item-click listener passed in must also implement
 * OnProcessFinishedListener, because the edit and delete actions are handed that interface.
 */
package com.dalsafen.privatebrowsercare.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalsafen.privatebrowsercare.R
import com.dalsafen.privatebrowsercare.listener.OnItemClickListener
import com.dalsafen.privatebrowsercare.listener.OnProcessFinishedListener
import com.dalsafen.privatebrowsercare.util.Utils
import com.dalsafen.privatebrowsercare.wrapper.BookMarks

class Bookmarks_Adapter(private val context: Context, private val listdata: MutableList<BookMarks>, onItemClickListener: OnItemClickListener) : RecyclerView.Adapter<Bookmarks_Adapter.ViewHolder>() {
    /**
     * Unfiltered copy taken at construction; later changes made to listdata by anything other than
     * filter do not reach it.
     */
    private val actualList: List<BookMarks>
    private val onProcessFinishedListener: OnProcessFinishedListener
    private val onItemClickListener: OnItemClickListener

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var webIcon: ImageView
        var overflowIcon: ImageView
        var title: TextView
        var domain: TextView
        var relativeLayout: RelativeLayout

        init {
            webIcon = itemView.findViewById(R.id.webIcon)
            overflowIcon = itemView.findViewById(R.id.overflowIcon)
            title = itemView.findViewById(R.id.title)
            domain = itemView.findViewById(R.id.domain)
            relativeLayout = itemView.findViewById(R.id.relativeLayout)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.bookmarks_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bookMarks = listdata[position]
        holder.title.text = bookMarks.title
        holder.domain.text = bookMarks.domain

        // Glide loads the icon asynchronously as a bitmap and shows the web drawable until it
        // arrives.
        Glide.with(context)
            .asBitmap()
            .load(bookMarks.icon)
            .placeholder(R.drawable.web)
            .into(holder.webIcon)
        // The bound position is captured, so the callback reports an index into the list currently
        // shown, which may be filtered, not into actualList.
        holder.relativeLayout.setOnClickListener { view: View? -> onItemClickListener.onItemClick(position) }
        holder.overflowIcon.setOnClickListener { view: View? -> showPopMenu(bookMarks, view!!) }
    }

    override fun getItemCount(): Int {
        return listdata.size
    }

    /**
     * Rebuilds listdata from the items in actualList whose title or domain contains the query, so
     * title and domain must be non-null. Example: with three bookmarks of which one has domain
     * "en.wikipedia.org", filter("Wiki") leaves listdata with that one item and getItemCount
     * returns 1.
     */
    fun filter(text : String?) {
        val lowercaseText = text?.lowercase()
        val filteredList: MutableList<BookMarks> = ArrayList()
        for (bookMarks in actualList) {
            // Titles, domains and the query are lowercased, so case is ignored. An empty query
            // matches every item, so filter("") restores the full list.
            if (bookMarks.title!!.lowercase().contains(lowercaseText!!) ||
                bookMarks.domain!!.lowercase().contains(lowercaseText)
            ) {
                filteredList.add(bookMarks)
            }
        }
        // listdata is the list the caller passed in, cleared and refilled in place, so the caller
        // also sees the filtered contents.
        listdata.clear()
        listdata.addAll(filteredList)
        notifyDataSetChanged()
    }

    private fun showPopMenu(bookMarks: BookMarks, view: View) {
        // The themed wrapper makes the popup use BaseAppTheme whatever the adapter's context theme
        // is.
        val contextThemeWrapper = ContextThemeWrapper(context, R.style.BaseAppTheme)
        val popupMenu = PopupMenu(contextThemeWrapper, view)
        popupMenu.menuInflater.inflate(R.menu.popup_menu_edit, popupMenu.menu)
        popupMenu.menu.findItem(R.id.edit).isVisible = true
        popupMenu.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.edit -> {
                    // context must be an Activity for these utility calls; the process-finished
                    // listener is passed on with the bookmark.
                    Utils.showEditDialog(context as Activity, bookMarks, onProcessFinishedListener)
                    return@setOnMenuItemClickListener true
                }
                R.id.delete -> {
                    Utils.deleteBookmark(context as Activity, bookMarks, onProcessFinishedListener)
                    return@setOnMenuItemClickListener true
                }
                else -> return@setOnMenuItemClickListener false
            }
        }
        popupMenu.show()
    }

    init {
        this.onItemClickListener = onItemClickListener
        // This cast throws ClassCastException unless the listener also implements
        // OnProcessFinishedListener.
        onProcessFinishedListener = onItemClickListener as OnProcessFinishedListener
        actualList = ArrayList(listdata)
    }
}
