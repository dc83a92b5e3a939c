/*
 * Shows audio items as one-line title rows in a RecyclerView, reusing a shared title row layout
 * whose other sections are hidden on every bind. The caller supplies a context, the item list and
 * a click callback. updateAdapter swaps in a whole new list and redraws every row, while
 * updateItem writes one entry into the held list and redraws only that row. The list is held by
 * reference, so updateItem also changes the caller's list.
 */
package com.briberio.naatlibrary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.entities.AudioItem

class AudioAdapter : RecyclerView.Adapter<AudioAdapter.ViewHolder> {

    var context: Context

    var audioItems: ArrayList<AudioItem>

    /**
     * Gets the bound item together with the position it was bound at.
     */
    var onClickUnit: (AudioItem, Int) -> Unit

    constructor(
        context: Context,
        audioItems: ArrayList<AudioItem>,
        onClickUnit: (AudioItem, Int) -> Unit
    ) : super() {
        this.context = context
        this.audioItems = audioItems
        this.onClickUnit = onClickUnit
    }

    /**
     * Keeps the new list by reference and redraws every row; use updateItem when only one entry
     * changes.
     */
    fun updateAdapter(audioItems: ArrayList<AudioItem>) {
        this.audioItems = audioItems
        notifyDataSetChanged()
    }

    /**
     * Looks up each view once when the holder is created, so binding only sets values.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llNoFound: LinearLayout
        var tvIndex: TextView
        var tvTitle: TextView
        var tvCategoryTitle: TextView
        var tvSubTitle: TextView
        var llContentTitle: LinearLayout
        var llCategoryTitle: LinearLayout
        var ivHasAudio: ImageView

        init {
            llNoFound = itemView.findViewById(R.id.llNoFound)
            tvIndex = itemView.findViewById(R.id.tvIndex)
            // Hidden from creation; onBindViewHolder hides it again on each bind as well.
            tvIndex.visibility = View.GONE
            tvTitle = itemView.findViewById(R.id.tvTitle)
            tvCategoryTitle = itemView.findViewById(R.id.tvCategoryTitle)
            tvSubTitle = itemView.findViewById(R.id.tvSubTitle)
            llContentTitle = itemView.findViewById(R.id.llContentTitle)
            llCategoryTitle = itemView.findViewById(R.id.llCategoryTitle)
            ivHasAudio = itemView.findViewById(R.id.ivHasAudio)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_item_title, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dataModel: AudioItem = audioItems.get(position)
        // The row layout also carries a not-found message, a category header, an index and a
        // subtitle; each bind hides them and shows only the content title, so a recycled holder
        // never keeps another section's state.
        holder.llNoFound.visibility = View.GONE
        holder.llCategoryTitle.visibility = View.GONE
        holder.llContentTitle.visibility = View.VISIBLE
        holder.tvIndex.text = ""
        holder.tvIndex.visibility = View.GONE
        // Newlines are removed, not replaced, so "First\nSecond" shows as "FirstSecond" on one
        // line.
        holder.tvTitle.text = dataModel.title.replace("\n", "")
        holder.tvSubTitle.visibility = View.GONE
        // The color is set on every bind so a recycled row always shows black text.
        holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.black))
        holder.itemView.setOnClickListener {
            onClickUnit.invoke(dataModel, position)
        }
    }

    override fun getItemCount(): Int {
        return audioItems.size
    }

    /**
     * postion must be in 0 until the list size, otherwise ArrayList.set throws
     * IndexOutOfBoundsException; only that one row is rebound.
     */
    fun updateItem(model: AudioItem, postion: Int) {
        audioItems[postion] = model
        notifyItemChanged(postion)
    }

}
