/*
 * A NestedScrollView whose touch scrolling can be turned off and on at runtime through
 * setScrollingEnabled.
 */
package com.briberio.naatlibrary.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.core.widget.NestedScrollView

class LockableNestedScrollView : NestedScrollView {
    private var scrollable = true

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    /**
     * When locked, this returns false without calling super, so the touch is neither consumed nor
     * scrolled.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return scrollable && super.onTouchEvent(ev)
    }

    /**
     * When locked, the view also refuses to intercept, so child views keep getting the whole
     * gesture instead of the scroll view taking it.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return scrollable && super.onInterceptTouchEvent(ev)
    }

    /**
     * 是否可滚动
     */
    fun setScrollingEnabled(enabled: Boolean) {
        scrollable = enabled
    }
}
