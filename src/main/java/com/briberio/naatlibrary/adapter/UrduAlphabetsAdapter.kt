/*
 * Shows a list of LineModel rows in a RecyclerView, drawing each row's line text and highlighting
 * the rows whose isSelected flag is set. Taps go back to the caller through onClickUnit with the
 * row position; the caller can then hand a new list to updateAdapter, which redraws every row.
 */
package com.briberio.naatlibrary.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.entities.LineModel

class UrduAlphabetsAdapter(var activity: Activity,
                           var lines: ArrayList<LineModel>,
                           var onClickUnit:(pos:Int)->Unit
):RecyclerView.Adapter<UrduAlphabetsAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_item_alphabet, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = lines[position]
        holder.tvTitle.text = model.line
        // Both branches set the tint and the text color, since a recycled holder keeps the colors
        // of whatever row it showed before.
        if(model.isSelected){
            holder.rlRowItem.background.setTint(ContextCompat.getColor(activity,R.color.blue))
            holder.tvTitle.setTextColor(ContextCompat.getColor(activity,R.color.white))
        }
        else{
            holder.rlRowItem.background.setTint(ContextCompat.getColor(activity,R.color.transparent))
            holder.tvTitle.setTextColor(ContextCompat.getColor(activity,R.color.darkGray))
        }
        // The position captured when this row was bound is what gets passed on, not the holder's
        // current adapter position.
        holder.itemView.setOnClickListener{
            onClickUnit.invoke(position)
        }
    }

    fun updateAdapter(lines:ArrayList<LineModel>){
        this.lines = lines
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return lines.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rlRowItem: RelativeLayout = itemView.findViewById(R.id.rlRowItem)
        var tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
    }
}
