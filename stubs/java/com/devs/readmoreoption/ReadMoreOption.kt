// Stand-in for the ReadMoreOption library (not available here): collapses a TextView to some lines with "more"/"less" labels.
package com.devs.readmoreoption

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class ReadMoreOption private constructor(private val b: Builder) {

    companion object {
        const val TYPE_LINE = 1
    }

    fun addReadMoreTo(textView: TextView, text: CharSequence) {
        textView.text = text
        // Lines are known only after layout.
        textView.post {
            val layout = textView.layout ?: return@post
            if (layout.lineCount <= b.lines) return@post
            val end = (layout.getLineEnd(b.lines - 1) - b.more.length - 4).coerceAtLeast(0)
            lateinit var expanded: CharSequence
            val collapsed = label(text.subSequence(0, end), "... ", b.more, b.moreColor) { show(textView, expanded) }
            expanded = label(text, " ", b.less, b.lessColor) { show(textView, collapsed) }
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.text = collapsed
        }
    }

    private fun show(textView: TextView, text: CharSequence) {
        if (b.animate) (textView.parent as? ViewGroup)?.let { TransitionManager.beginDelayedTransition(it) }
        textView.text = text
    }

    private fun label(text: CharSequence, gap: String, label: String, color: Int, onClick: () -> Unit): CharSequence =
        SpannableStringBuilder(text.trimEnd()).append(gap).append(label, object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()

            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = b.underline
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    class Builder(context: Context) {
        internal var lines = 2
        internal var more = "read more"
        internal var less = "read less"
        internal var moreColor = 0
        internal var lessColor = 0
        internal var underline = false
        internal var animate = false

        // Only TYPE_LINE is supported.
        fun textLength(length: Int, type: Int) = apply { lines = length }
        fun moreLabel(label: String) = apply { more = label }
        fun lessLabel(label: String) = apply { less = label }
        fun moreLabelColor(color: Int) = apply { moreColor = color }
        fun lessLabelColor(color: Int) = apply { lessColor = color }
        fun labelUnderLine(underLine: Boolean) = apply { underline = underLine }
        fun expandAnimation(animate: Boolean) = apply { this.animate = animate }
        fun build() = ReadMoreOption(this)
    }
}
