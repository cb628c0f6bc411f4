/*
 * ListView adapter for a single-choice list: each ListData row shows its str in a CheckedTextView
 * whose checked state mirrors getVal. Tapping a row sets only that item's value to true, and
 * getCheckedItemPos reads the choice back.
 */
package com.dalsafen.privatebrowsercare.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView

import com.dalsafen.privatebrowsercare.R
import com.dalsafen.privatebrowsercare.util.ListData

class FontArrayAdpter(var listdata: ArrayList<ListData>, var flag: Int) : BaseAdapter() {
    override fun getCount(): Int {
        return listdata.size
    }

    override fun getItem(position: Int): ListData {
        return listdata[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var row: View? = convertView
        val handle: ViewHandler
        // New rows are inflated and their holder cached in the tag; recycled rows reuse the cached
        // holder.
        if (row == null) {
            val inflater = LayoutInflater.from(parent.context)
            row = inflater.inflate(R.layout.simple_list_item_single_choice, parent, false)

            handle = ViewHandler(row)
            setValue(handle, position)
            row.tag = handle
        } else {
            handle = row.tag as ViewHandler
            setValue(handle, position)
        }

        return row!!
    }

    private fun setValue(handle: ViewHandler, position: Int) {

        handle.textView.text = listdata[position].str
        handle.textView.isChecked = listdata[position].getVal()
        // Single choice: only the tapped row stays checked
        handle.textView.setOnClickListener {
            // Example: tapping position 2 in a four-item list leaves the values false, false,
            // true, false.
            for (i in listdata.indices) if (i == position) listdata[i].setVal(true)
            else listdata[i].setVal(false)
            // Redraws every row so the previously chosen one shows unchecked.
            notifyDataSetChanged()
        }
    }

    /**
     * Index of the first checked item, falling back to 0 when none is checked.
     */
    fun getCheckedItemPos(): Int {
        for (i in listdata.indices) if (listdata[i].getVal()) return i
        return 0
    }

    inner class ViewHandler(v: View) {
        var textView: CheckedTextView

        init {
            textView = v.findViewById(R.id.text1)
        }
    }
}
