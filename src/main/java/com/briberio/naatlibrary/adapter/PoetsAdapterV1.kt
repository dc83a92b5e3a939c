/*
 * Shows a list of HamdNaatModel rows, each with a poet name and a count, and remembers which row
 * was tapped last. Binding fills both texts and sets a click listener. The listener stores the
 * tapped position in selectedPoetPosition and then passes it to onClickUnit. getSelectedPoet reads
 * hamdNaats at that stored index.
 */
package com.briberio.naatlibrary.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.entities.HamdNaatModel

import java.util.ArrayList

class PoetsAdapterV1(var activity: Activity, var hamdNaats: ArrayList<HamdNaatModel>, var onClickUnit: (Int) -> Unit):RecyclerView.Adapter<PoetsAdapterV1.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvCount = itemView.findViewById<TextView>(R.id.tvCount)
        var tvPoetName = itemView.findViewById<TextView>(R.id.tvPoetName)
        var llMain = itemView.findViewById<LinearLayout>(R.id.llMain)
    }

    /**
     * Starts at 0, so getSelectedPoet returns the first row before any tap; updateAdapter does not
     * reset it.
     */
    var selectedPoetPosition = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_item_poets_v1,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = hamdNaats.get(position)
        holder.tvPoetName.text = model.poetsName
        holder.tvCount.text = model.count.toString()

        // The position is captured when the row is bound, and each bind replaces the listener of a
        // recycled holder.
        holder.itemView.setOnClickListener {
            selectedPoetPosition = position
            onClickUnit.invoke(position)
        }
    }

    fun updateAdapter(hamdNaats: ArrayList<HamdNaatModel>) {
        this.hamdNaats = hamdNaats
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return hamdNaats.size
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, or when a newer, shorter list no longer
     * reaches the stored index.
     */
    fun getSelectedPoet() = hamdNaats.get(selectedPoetPosition)
}
