/*
 * Lists Manaqab authors by name and reports a tap by passing the tapped ManaqabAuthorModel to
 * onClickUnit. Before the callback runs, the click handler records the row's position in
 * selectedPoetPosition, so code reacting to the tap can read it.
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
import com.briberio.naatlibrary.entities.manaqabAuthors.ManaqabAuthorModel

import java.util.ArrayList

class ManaqabAuthorAdapter(
    var activity: Activity,
    var arrayList: ArrayList<ManaqabAuthorModel>,
    var onClickUnit: (ManaqabAuthorModel) -> Unit
) :
    RecyclerView.Adapter<ManaqabAuthorAdapter.ViewHolder>() {
    /**
     * Starts at 0, so the first row counts as chosen until a tap. updateAdapter does not reset it.
     */
    var selectedPoetPosition: Int = 0

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvCount = itemView.findViewById<TextView>(R.id.tvCount)
        var tvPoetName = itemView.findViewById<TextView>(R.id.tvPoetName)
        var llMain = itemView.findViewById<LinearLayout>(R.id.llMain)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.row_item_manaqab_author, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = arrayList[position]
        holder.tvPoetName.text = item.name
        holder.itemView.setOnClickListener {
            // The position is stored before the callback runs, so the callback already sees the
            // new value.
            selectedPoetPosition = position
            onClickUnit.invoke(item)
        }
    }

    /**
     * Replaces the backing list and redraws all rows; the stored position keeps its old index.
     */
    fun updateAdapter(arrayList: ArrayList<ManaqabAuthorModel>) {
        this.arrayList = arrayList
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }
}
