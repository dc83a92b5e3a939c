package com.briberio.naatlibrary.dialogs

import android.app.Dialog
import android.content.Context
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
 * Shows a single message with an OK button. Call setDialogMessage before the dialog is shown,
 * because the text is copied into the view only once, when the dialog is created.
 * The defaults give the no-arg constructor the framework uses to re-create it after a
 * configuration change; that copy shows an empty message and its OK only closes it.
 */
class MessageDialog(var activity: Context? = null, var onOkClick: (() -> Unit) = {}) : DialogFragment() {
    lateinit var tvTitle: TextView
    lateinit var tvMessage: TextView
    lateinit var tvOK: TextView
    var message = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(context)
        val mView = inflater.inflate(R.layout.dialog_message, null)
        val alertDialog = AlertDialog.Builder(requireContext()).create()
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back press and outside taps close the dialog without running onOkClick; only the OK
        // button invokes it.
        alertDialog.setCancelable(true)
        alertDialog.setCanceledOnTouchOutside(true)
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
        // Has no effect on a dialog already on screen, since tvMessage is not updated here.
        this.message = message
    }

    private fun initView(mView: View) {
        tvTitle = mView.findViewById(R.id.tvTitle)
        tvMessage = mView.findViewById(R.id.tvMessage)
        tvOK = mView.findViewById(R.id.tvOK)
        tvMessage.text = message
    }

    private fun attachListens() {
        tvOK.setOnClickListener {
            // The callback runs before dismiss, so it still sees the dialog attached.
            onOkClick.invoke()
            dismiss()
        }
    }
}
