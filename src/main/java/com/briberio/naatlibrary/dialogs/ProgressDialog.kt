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
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.briberio.naatlibrary.R

/**
 * Download progress dialog. The user cannot close it with the back button, and onOkClick is never
 * invoked. The defaults give the no-arg constructor the framework uses to re-create it after a
 * configuration change.
 */
class ProgressDialog(var activity: Activity? = null, var onOkClick: (() -> Unit) = {}) : DialogFragment() {
    lateinit var tvTitle: TextView
    lateinit var tvMessage: TextView
    var message = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(context)
        val mView = inflater.inflate(R.layout.dialog_progress, null)
        val alertDialog = AlertDialog.Builder(requireContext()).create()
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Neither back press nor a tap outside cancels it; enabling outside-touch cancel would
        // make the dialog cancelable again.
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val wlp = alertDialog.window?.attributes
        wlp?.gravity = Gravity.CENTER
        initView(mView)
        attachListens()
        alertDialog.setView(mView)
        return alertDialog
    }


    fun setDialogMessage(message: String) {
        this.message = message
    }

    fun updateProgress(progress: Int) {
        try {
            // The catch covers calls made before onCreateDialog has set tvMessage, or after the
            // fragment is detached and getString fails. For example, 42 shows as the download
            // string followed by "42%".
            tvMessage.text = getString(R.string.download)+" "+progress+"%"
        } catch (e: Exception) {

        }

    }
    private fun initView(mView: View) {
        tvTitle = mView.findViewById(R.id.tvTitle)
        tvMessage = mView.findViewById(R.id.tvMessage)
        // An empty message hides the line, so it stays hidden until updateProgress writes text;
        // nothing here makes it visible again.
        if (message.isNotEmpty()) {
            tvMessage.visibility = View.VISIBLE
            tvMessage.text = message
        } else {
            tvMessage.visibility = View.GONE
        }
    }

    private fun attachListens() {

    }
}
