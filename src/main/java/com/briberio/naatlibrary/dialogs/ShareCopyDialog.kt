/*
 * Builds a centered, dimmed dialog with a transparent background from dialog_share_copy and wires
 * its two rows to the copy and share callbacks. onCreateDialog inflates the layout, looks up both
 * rows and attaches their listeners, and only then sets the view. As a result both lateinit fields
 * are set before any click can arrive.
 */
package com.briberio.naatlibrary.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.briberio.naatlibrary.R

/**
 * Offers copy and share actions. Each callback runs first and the dialog then closes; dismissing
 * it any other way runs neither callback. The defaults give the no-arg constructor the framework
 * uses to re-create it after a configuration change.
 */
class ShareCopyDialog(var activity: Activity? = null, var onCopyClick: (() -> Unit) = {},var onShareClick:(()->Unit) = {}) : DialogFragment() {
    // Both are set in initView during onCreateDialog; reading either before then throws
    // UninitializedPropertyAccessException.
    lateinit var llShare: LinearLayout
    lateinit var llCopy: LinearLayout

    // A fragment re-created by the framework keeps the empty default callbacks, so its rows only
    // close the dialog.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(context)
        val mView = inflater.inflate(R.layout.dialog_share_copy, null)
        val alertDialog = AlertDialog.Builder(requireContext()).create()
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setCancelable(true)
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val wlp = alertDialog.window?.attributes
        wlp?.gravity = Gravity.CENTER
        // initView must run before attachListens, which reads both lateinit fields.
        initView(mView)
        attachListens()
        alertDialog.setView(mView)
        return alertDialog
    }



    private fun initView(mView: View) {
        llShare = mView.findViewById(R.id.llShare)
        llCopy = mView.findViewById(R.id.llCopy)

    }

    private fun attachListens() {
        llShare.setOnClickListener {
            onShareClick.invoke()
            dismiss()
        }
        llCopy.setOnClickListener {
            onCopyClick.invoke()
            dismiss()
        }
    }
}
