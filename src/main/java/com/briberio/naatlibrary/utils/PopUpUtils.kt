/*
 * Shows a one-button message popup built from the dialog_message layout and dims the screen behind
 * it. The popup is displayed only when an anchor view is given, and the OK text dismisses it. Any
 * exception during setup is swallowed, so the caller never sees an error.
 */
package com.briberio.naatlibrary.utils

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.briberio.naatlibrary.R

object PopUpUtils {

    fun showMessagePopupWindow(context: Context, title: String, msg: String, view: View?) {
        try {
            val popupWindow =
                PopupWindow(
                    View.inflate(context, R.layout.dialog_message, null),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true
                )


            popupWindow.isOutsideTouchable = true
            popupWindow.isFocusable = true
            popupWindow.isTouchable = true

            val tvTitle = popupWindow.contentView.findViewById<TextView>(R.id.tvTitle)
            val tvMessage = popupWindow.contentView.findViewById<TextView>(R.id.tvMessage)
            val tvOK = popupWindow.contentView.findViewById<TextView>(R.id.tvOK)

            tvTitle.text = title

            tvMessage.text = msg

            // Without an anchor view the popup is built and its listener set, but it is never
            // shown.
            if (view != null) {
                popupWindow.showAtLocation(view, Gravity.CENTER_HORIZONTAL, 0, 0)
                // Must run after showAtLocation, because only a shown popup's root view carries
                // the WindowManager.LayoutParams that dimBehind casts to; before that the cast
                // fails and the exception is silently ignored.
                dimBehind(popupWindow)
            }
            tvOK.setOnClickListener { popupWindow.dismiss() }
        } catch (e: Exception) {
        }
    }

    private fun dimBehind(popupWindow: PopupWindow) {
        try {
            val container = popupWindow.contentView.rootView
            val context = popupWindow.contentView.context
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val p = container.layoutParams as WindowManager.LayoutParams
            p.flags = p.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            // A value of 0.5 darkens the content behind the popup halfway.
            p.dimAmount = 0.5f
            wm.updateViewLayout(container, p)
        } catch (e: Exception) {
        }
    }

}
