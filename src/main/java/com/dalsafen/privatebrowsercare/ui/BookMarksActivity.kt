/*
 * Lists saved bookmarks read from a serialized file, lets the user filter them through a search
 * toolbar revealed with a circular animation, and returns the tapped bookmark's link to the caller
 * as the activity result. One mutable list is handed to the adapter at creation, and each reload
 * clears and refills that same list before notifying the adapter. Reloads happen at creation, on a
 * local ACTION_ICON_RECEIVED broadcast, and when processFinishedListener is called back.
 * setSearchToolbar must run before the search action is used, because it sets search_menu and
 * item_search, which the menu handlers dereference.
 */
package com.dalsafen.privatebrowsercare.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalsafen.privatebrowsercare.R
import com.dalsafen.privatebrowsercare.adapter.Bookmarks_Adapter
import com.dalsafen.privatebrowsercare.custom.BaseActivity
import com.dalsafen.privatebrowsercare.listener.OnItemClickListener
import com.dalsafen.privatebrowsercare.listener.OnProcessFinishedListener
import com.dalsafen.privatebrowsercare.util.Common
import com.dalsafen.privatebrowsercare.util.Preferences
import com.dalsafen.privatebrowsercare.util.Utils
import com.dalsafen.privatebrowsercare.wrapper.BookMarks

class BookMarksActivity : BaseActivity(), OnItemClickListener, OnProcessFinishedListener {
    private lateinit var mToolbar: Toolbar
    private var searchtoolbar: Toolbar? = null
    private lateinit var recyclerView: RecyclerView
    /**
     * Built on the first reload and kept; later reloads refill bookMarks and only notify it.
     */
    var adapter: Bookmarks_Adapter? = null
    /**
     * Passed to the adapter and never reassigned, only cleared and refilled in place.
     */
    private val bookMarks: MutableList<BookMarks> = ArrayList()
    private var search_menu: Menu? = null
    private var action_search: MenuItem? = null
    /**
     * Set by circleReveal to the view being animated and read again by its animation-end listener.
     */
    lateinit var myView: View
    /**
     * The filter item in searchtoolbar's own menu, set in setSearchToolbar; stays null when the
     * layout has no searchtoolbar.
     */
    private var item_search: MenuItem? = null
    private lateinit var id_FrameLayout_adp: FrameLayout
    private lateinit var nobookmarks: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeMulLang(this)
        setContentView(R.layout.bookmarks_activity)
        Log.e("BookmarkCreate", "alex")
        mToolbar = findViewById(R.id.toolbar)
        searchtoolbar = findViewById(R.id.searchtoolbar)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.title = getString(R.string.bookmarks)
        // Runs before the list loads so that item_search and the SearchView listeners exist before
        // any search tap.
        setSearchToolbar()
        id_FrameLayout_adp = findViewById(R.id.id_FrameLayout_adp)
        Common.manageAd(id_FrameLayout_adp, this, 0)
        nobookmarks = findViewById(R.id.nobookmarks)
        recyclerView = findViewById(R.id.recyclerView)
        // A fixed size lets RecyclerView skip re-measuring itself when item contents change.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Loading here, before the options menu is built, lets onCreateOptionsMenu size the search
        // item's visibility from the loaded count.
        updateAdapter()
        // Registered with the local broadcast manager, so only in-process broadcasts arrive;
        // paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, IntentFilter("ACTION_ICON_RECEIVED"))
    }

    override fun onResume() {
        super.onResume()
        Log.e("BrowserOnResume", "alex")
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Each icon broadcast reloads the whole list from the file rather than updating a
            // single row.
            if (intent.action == "ACTION_ICON_RECEIVED") {
                Log.d("receiver", "onReceive: $intent")
                updateAdapter()
            }
        }
    }

    /**
     * Reads the serialized list, replaces bookMarks' contents in place, then creates the adapter
     * on first use or notifies it afterward. The cast is unchecked for element type, so only the
     * outer list type is verified at runtime. The empty-state text follows the count, e.g. 0 items
     * gives VISIBLE and 3 gives GONE.
     */
    private fun updateAdapter() {
        val savedBookmarks = Utils.getSerializedObject(this, "BOOK_MARKS_SERIALIZE_FILE")
        bookMarks.clear()
        bookMarks.addAll(savedBookmarks as MutableList<BookMarks>)
        if (adapter == null) {
            adapter = Bookmarks_Adapter(this, bookMarks, this)
            recyclerView.adapter = adapter
        } else {
            adapter!!.notifyDataSetChanged()
        }
        nobookmarks.visibility = if (bookMarks.size > 0) View.GONE else View.VISIBLE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.bookmark_item, menu)
        action_search = menu.findItem(R.id.action_search)
        // Search is hidden when there is nothing to filter; after creation this is re-evaluated
        // only in processFinishedListener on a delete.
        action_search!!.isVisible = bookMarks.size > 0
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up closes the screen without setting a result, so the caller sees no link.
        if (item.itemId == android.R.id.home) {
            finish()
            Preferences.setCurrentMiliSec(System.currentTimeMillis() + 1000)
            return true
        } else if (item.itemId == R.id.action_search) {
            // On API 21+ the toolbar is revealed with the circular animation, on older versions
            // simply shown; expanding item_search then opens the SearchView for typing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                circleReveal(R.id.searchtoolbar, 1, true, true)
            } else searchtoolbar!!.visibility =
                View.VISIBLE
            item_search!!.expandActionView()
            return true
        }
        // Other items also store the time but fall through to default handling without finishing.
        Preferences.setCurrentMiliSec(System.currentTimeMillis() + 1000)
        return super.onOptionsItemSelected(item)
    }

    override fun onItemClick(position: Int) {
        val intent = Intent()
        // The link goes back under the extra key "link" with RESULT_OK, taken from bookMarks at
        // the reported position.
        setResult(RESULT_OK, intent.putExtra("link", bookMarks[position].link))
        finish()
    }

    /**
     * Inflates the search menu into searchtoolbar, hides the toolbar when its navigation icon is
     * tapped or the filter item collapses, and styles the SearchView. Any exception is only
     * printed, which can leave item_search unset.
     */
    fun setSearchToolbar() {
        try {
            if (searchtoolbar != null) {
                searchtoolbar!!.inflateMenu(R.menu.menu_search)
                search_menu = searchtoolbar!!.menu
                searchtoolbar!!.setNavigationOnClickListener {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        circleReveal(R.id.searchtoolbar, 1, true, false)
                    } else searchtoolbar!!.visibility = View.GONE
                }
                item_search = search_menu!!.findItem(R.id.action_filter_search)
                // Both callbacks return true so expand and collapse proceed; collapse also hides
                // the toolbar, animated on API 21+.
                MenuItemCompat.setOnActionExpandListener(item_search, object : MenuItemCompat.OnActionExpandListener {
                    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                        return true
                    }

                    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            circleReveal(R.id.searchtoolbar, 1, true, false)
                        } else searchtoolbar!!.visibility = View.GONE
                        return true
                    }
                })
                initSearchView()
            } else {
                Log.d("toolbar", "setSearchToolbar: NULL")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs a 220 ms circular reveal or hide on viewID, centered at half the height and at an x
     * measured in from the right edge by action-button widths.
     */
    fun circleReveal(viewID: Int, posFromRight: Int, containsOverflow: Boolean, isShow: Boolean) {
        try {
            myView = findViewById(viewID)
            var width = myView.width
            // Worked example with hypothetical pixel sizes, width 1080, button 48, overflow 36,
            // and posFromRight 1: 1080 - (1*48 - 48/2) = 1056, then minus overflow gives cx =
            // 1020.
            if (posFromRight > 0) width -= posFromRight * resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) - resources.getDimensionPixelSize(
                R.dimen.abc_action_button_min_width_material
            ) / 2
            if (containsOverflow) width -= resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material)
            val cx = width
            val cy = myView.height / 2
            val anim: Animator
            // The radius runs between 0 and cx, so the circle spans from the center point out to
            // the view's left edge.
            anim = if (isShow) ViewAnimationUtils.createCircularReveal(
                myView,
                cx,
                cy,
                0f,
                width.toFloat()
            ) else ViewAnimationUtils.createCircularReveal(
                myView,
                cx,
                cy,
                width.toFloat(),
                0f
            )
            anim.duration = 220
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Only hiding needs work at the end; a view being shown is made visible before
                    // start so the reveal is drawn.
                    if (!isShow) {
                        super.onAnimationEnd(animation)
                        myView.visibility = View.INVISIBLE
                    }
                }
            })
            if (isShow) myView.visibility = View.VISIBLE
            anim.start()
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
    }

    private fun collapseSearchBar() {
        // Acts only if the search is open; collapsing also fires the collapse listener, which
        // starts the hide animation.
        if (item_search!!.isActionViewExpanded) {
            searchtoolbar!!.visibility = View.GONE
            item_search!!.collapseActionView()
        }
    }

    /**
     * Styles the SearchView inside the filter item and sends every keystroke and submit to the
     * adapter's filter.
     */
    fun initSearchView() {
        try {
            val searchView = search_menu!!.findItem(R.id.action_filter_search).actionView as SearchView?
            searchView!!.isSubmitButtonEnabled = false
            val closeImg = searchView.findViewById<ImageView>(R.id.search_close_btn)
            try {
                // The dimension is converted to pixels and truncated to Int; a missing resource
                // leaves the close button's default size.
                closeImg.layoutParams.width = resources.getDimension(R.dimen.fourty).toInt()
                closeImg.layoutParams.height = resources.getDimension(R.dimen.fourty).toInt()
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            }
            closeImg.setImageResource(R.drawable.cross)
            val searchPlate = searchView.findViewById<EditText>(R.id.search_src_text)
            searchPlate.hint = getString(R.string.st_search_tab)
            searchPlate.setHintTextColor(Color.GRAY)
            searchPlate.setTextColor(resources.getColor(R.color.black))
            searchPlate.background = null
            val autoComplete = searchView.findViewById<AutoCompleteTextView>(R.id.search_src_text)
            try {
                // Writes TextView's private cursor field by reflection; if the running platform
                // lacks the field or denies access, the exception is printed and the default
                // cursor remains.
                val mCursorDrawableRes = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                mCursorDrawableRes.isAccessible = true
                mCursorDrawableRes[autoComplete] = R.drawable.search_cursor // sets the custom cursor drawable via reflection
            } catch (e: Exception) {
                e.printStackTrace()
            }
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    // Submit filters again and drops focus from the SearchView.
                    callSearch(query)
                    searchView.clearFocus()
                    return true
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    // Filtering runs on every text change, so results update while the user types.
                    callSearch(newText)
                    return true
                }

                fun callSearch(query: String) {
                    adapter!!.filter(query)
                }
            })
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Reloads from the file like updateAdapter but also collapses any open search; the empty text
     * and search action visibility are updated only when isdelete is true, so other finished
     * processes leave them as they were.
     */
    override fun processFinishedListener(isdelete: Boolean) {
        val savedBookmarks = Utils.getSerializedObject(this, "BOOK_MARKS_SERIALIZE_FILE")
        bookMarks.clear()
        collapseSearchBar()
        bookMarks.addAll(savedBookmarks as MutableList<BookMarks>)
        if (isdelete) {
            nobookmarks.visibility = if (bookMarks.size > 0) View.GONE else View.VISIBLE
            action_search!!.isVisible = bookMarks.size > 0
        }
        // Relies on the adapter created by updateAdapter during onCreate.
        adapter!!.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Preferences.setCurrentMiliSec(System.currentTimeMillis() + 1000)
        finish()
    }
}
