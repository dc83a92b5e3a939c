/*
 * A linear layout manager that never allows vertical scrolling, so the RecyclerView using it never
 * scrolls vertically by itself.
 */
package com.briberio.naatlibrary.view

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class CustomLayoutManager(context: Context?) : LinearLayoutManager(context) {
    private var isScrollEnabled = true

    fun setScrollEnabled(flag: Boolean) {
        isScrollEnabled = flag
    }

    override fun canScrollVertically(): Boolean {
        return false
    }
}
