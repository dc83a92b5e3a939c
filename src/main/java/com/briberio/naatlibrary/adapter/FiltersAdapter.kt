/*
 * Shows filter choices as tappable rows, highlighting the selected one and sizing each title by
 * the user's font preference. For every FilterModel it sets the text size, the title and the
 * colours chosen by the selected flag. Tapping a row that is not selected passes its position to
 * onClickUnit. The selected state lives only in the models, so the owner must change those flags
 * and call updateAdapter for the highlight to move.
 */
package com.briberio.naatlibrary.adapter

import android.app.Activity
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.entities.FilterModel
import com.briberio.naatlibrary.utils.PreferenceHelper

import java.util.ArrayList

class FiltersAdapter(
    var activity: Activity,
    var list: ArrayList<FilterModel>,
    var onClickUnit: (Int) -> Unit
) :
    RecyclerView.Adapter<FiltersAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        var rlRowItem = itemView.findViewById<RelativeLayout>(R.id.rlRowItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_item_filter, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        // Base title size plus the user's preferred font increment (in sp)
        val fontSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            PreferenceHelper.getFontInc(activity).toFloat(),
            activity.resources.displayMetrics
        ) + activity.resources.getDimension(R.dimen.font_16)
        // Both parts of the sum are already pixels, so the size is applied as PX; passing SP here
        // would scale the value a second time.
        holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
        holder.tvTitle.text = item.title
        if (item.selected) {
            holder.tvTitle.setTextColor(ContextCompat.getColor(activity, R.color.white))
            // Tinting the existing background changes its colour but keeps the drawable defined in
            // the row layout.
            holder.rlRowItem.background.setTint(ContextCompat.getColor(activity, R.color.blue))
        } else {
            holder.tvTitle.setTextColor(ContextCompat.getColor(activity, R.color.grayIV))
            holder.rlRowItem.background.setTint(
                ContextCompat.getColor(
                    activity,
                    R.color.transparent
                )
            )
        }
        holder.itemView.setOnClickListener {
            // Taps on the row that is already selected are ignored, so the callback runs only when
            // the selection would change.
            if (!item.selected) {
                onClickUnit.invoke(position)
            }
        }
    }

    /**
     * Swaps the whole list reference and redraws every row; no per-item change notifications are
     * sent.
     */
    fun updateAdapter(list: ArrayList<FilterModel>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
