/*
 * Lists poets from HamdNaatModel items, painting the row marked isSelected with a white background
 * and blue text and all other rows in the unselected colours. A tap stores the row position in
 * selectedPoetPosition and passes it to onClickUnit, and getSelectedPoet reads the model at that
 * position. The highlight follows the models' isSelected flags, not selectedPoetPosition, so the
 * owner must update the flags and call updateAdapter to move it.
 */
package com.briberio.naatlibrary.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.entities.HamdNaatModel

import java.util.ArrayList

class PoetsAdapter(
    var activity: Activity,
    var hamdNaats: ArrayList<HamdNaatModel>,
    var onClickUnit: (Int) -> Unit
) :
    RecyclerView.Adapter<PoetsAdapter.ViewHolder>() {
    /**
     * Defaults to 0, so getSelectedPoet returns the first poet until a row is tapped.
     */
    var selectedPoetPosition: Int = 0

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvPoetName = itemView.findViewById<TextView>(R.id.tvPoetName)
        var llMain = itemView.findViewById<LinearLayout>(R.id.llMain)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.row_item_poets, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = hamdNaats[position]
        holder.tvPoetName.text = item.poetsName
        // Both branches set both colours, so a recycled row never keeps the colours of a previous
        // binding.
        if (item.isSelected) {
            holder.llMain.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
            holder.tvPoetName.setTextColor(ContextCompat.getColor(activity, R.color.blue))
        } else {
            holder.llMain.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_unselected))
            holder.tvPoetName.setTextColor(ContextCompat.getColor(activity, R.color.black))
        }
        holder.itemView.setOnClickListener {
            // Recorded before the callback, so getSelectedPoet called inside the callback returns
            // the tapped poet.
            selectedPoetPosition = position
            onClickUnit.invoke(position)
        }
    }

    fun updateAdapter(hamdNaats: ArrayList<HamdNaatModel>) {
        this.hamdNaats = hamdNaats
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return hamdNaats.size
    }

    /**
     * This needs a list longer than selectedPoetPosition. With an empty list, index 0 is out of
     * range and the call throws.
     */
    fun getSelectedPoet(): HamdNaatModel {
        return hamdNaats[selectedPoetPosition]
    }
}
