/*
 * Shows naat books as image rows. Each item's title is passed to AppUtils.loadImage as the image
 * source, and its bookName becomes the image's content description. Tapping an image passes the
 * whole NaatBooksResponseItem to onClickUnit, and updateAdapter swaps in a new list and redraws.
 */
package com.briberio.naatlibrary.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.entities.NaatBooksResponseItem
import com.briberio.naatlibrary.utils.AppUtils

import java.util.ArrayList

class NaatBookAdapter(
    var activity: Activity,
    var list: ArrayList<NaatBooksResponseItem>,
    var onClickUnit: (NaatBooksResponseItem) -> Unit
) :
    RecyclerView.Adapter<NaatBookAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivImage = itemView.findViewById<ImageView>(R.id.ivImage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_item_naat_book, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        // The null-or-empty check is what permits the non-null assertion; a row whose title is
        // null or empty starts no image load.
        if (item.title.isNullOrEmpty().not()) AppUtils.loadImage(item.title!!, holder.ivImage)
        if (item.bookName.isNullOrEmpty().not()) holder.ivImage.contentDescription = item.bookName!!
        // The listener is on the image rather than itemView, so only the image area reacts to
        // taps.
        holder.ivImage.setOnClickListener {
            onClickUnit.invoke(item)
        }
    }

    /**
     * Replaces the list reference and redraws every row without diffing.
     */
    fun updateAdapter(list: ArrayList<NaatBooksResponseItem>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
