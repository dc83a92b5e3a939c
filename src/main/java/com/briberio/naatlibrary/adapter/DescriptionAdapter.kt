/*
 * Shows the lines of a text as rows whose font size follows the user's stored size increment.
 * Tapping a row opens or closes a share and copy bar beneath it, and opening one bar closes the
 * one opened before it, tracked in lastLayout. Copy and share both log an analytics event and add
 * AppUtils.getConcatenateText after the line. setEnabled turns off the tap toggle only;
 * updateAdapter replaces the list and redraws every row.
 */
package com.briberio.naatlibrary.adapter

import android.app.Activity
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.entities.LineModel
import com.briberio.naatlibrary.utils.AppUtils
import com.briberio.naatlibrary.utils.PreferenceHelper

class DescriptionAdapter : RecyclerView.Adapter<DescriptionAdapter.ViewHolder> {

    var activity: Activity

    var lines: ArrayList<LineModel>

    var onClickUnit: (Int) -> Unit

    /**
     * Gates only the row tap that opens and closes the bar; the copy and share buttons ignore it.
     */
    var enable: Boolean = true

    /**
     * Holds the bar of the row expanded most recently, so the next expansion can close it.
     */
    lateinit var lastLayout: LinearLayout

    constructor(
        activity: Activity,
        lines: ArrayList<LineModel>,
        onClickUnit: (Int) -> Unit
    ) : super() {
        this.activity = activity
        this.lines = lines
        this.onClickUnit = onClickUnit
    }

    fun updateAdapter(lines: ArrayList<LineModel>) {
        this.lines = lines
        notifyDataSetChanged()
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llShareCopy: LinearLayout
        var ivCopy: ImageView
        var ivShare: ImageView
        var tvDescription: TextView

        init {
            llShareCopy = itemView.findViewById(R.id.llShareCopy)
            ivCopy = itemView.findViewById(R.id.ivCopy)
            ivShare = itemView.findViewById(R.id.ivShare)
            tvDescription = itemView.findViewById(R.id.tvDescription)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_item_description, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dataModel: LineModel = lines.get(position)

        // Size in pixels is the user's increment converted from sp plus the base font_17
        // dimension; with an increment of 2 and a scaled density of 2.0 the row gets 4 px more
        // than font_17.
        val textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, PreferenceHelper.getFontInc(
                activity
            ).toFloat(), activity.resources.displayMetrics
        ) + activity.resources.getDimension(R.dimen.font_17)
        // The value is already in pixels, so PX is used; passing it as sp would scale it a second
        // time.
        holder.tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

        holder.tvDescription.text = dataModel.line
        // A rebound row starts with its bar closed, so a bar opened on another line does not
        // show here when the holder is reused.
        holder.llShareCopy.visibility = View.GONE

        holder.ivCopy.setOnClickListener {
            // The event name joins this class's name, "_copyKalam_" and the full line text.
            AppUtils.logEventToAnalytics(
                activity, this.javaClass.simpleName
                        + "_copyKalam_" + dataModel.line, activity.getString(R.string.click)
            )
            // Copies the line, a space and the concatenate text, passing true and the copied
            // message on to AppUtils.
            AppUtils.copyTextToClipBoard(
                activity,
                dataModel.line + " " + AppUtils.getConcatenateText(
                    activity
                ), true, activity.getString(R.string.copied)
            )
        }
        holder.ivShare.setOnClickListener {
            // The event name has the same form as for copy, but with "_shareKalam_".
            AppUtils.logEventToAnalytics(
                activity, this.javaClass.simpleName
                        + "_shareKalam_" + dataModel.line, activity.getString(R.string.click)
            )
            AppUtils.shareTextIntent(
                activity, dataModel.line + " " + AppUtils.getConcatenateText(
                    activity
                ), true
            )
        }

        holder.itemView.setOnClickListener {

            // When disabled, a tap does nothing and any open bar stays as it is.
            if (enable) {
                // Visibility is the only record of whether this bar is open, so tapping an open
                // row closes it.
                if (holder.llShareCopy.visibility == View.VISIBLE) {
                    AppUtils.collapse(holder.llShareCopy)
                } else {
                    AppUtils.expand(holder.llShareCopy)

                    try {
                        // Compared by reference; the bar just expanded here is left alone and only
                        // a bar on another row is closed.
                        if (lastLayout != holder.llShareCopy)
                            AppUtils.collapse(lastLayout)
                    } catch (e: Exception) {
                        // lastLayout is not set until the first row has been expanded
                    }

                    // Recorded so the next expansion on another row closes this bar.
                    lastLayout = holder.llShareCopy

                }
            }
        }

    }

    override fun getItemCount(): Int {
        return lines.size
    }

    /**
     * Set from outside the adapter; no rebind is needed because the row listeners read the flag
     * when tapped.
     */
    fun setEnabled(enabled: Boolean) {
        this.enable = enabled
    }

}
