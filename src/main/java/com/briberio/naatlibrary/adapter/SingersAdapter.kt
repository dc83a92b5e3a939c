/*
 * Lists HamdoNaatKhuwanModel entries by their Name in a RecyclerView and reports the tapped row's
 * position through onClickUnit. updateAdapter replaces the whole list and redraws every row.
 */
package com.briberio.naatlibrary.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.entities.HamdoNaatKhuwanModel

import java.util.ArrayList

class SingersAdapter(var activity: Activity, var hamdoNaatKhuwanModels: ArrayList<HamdoNaatKhuwanModel>, var onClickUnit: (Int) -> Unit):RecyclerView.Adapter<SingersAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName = itemView.findViewById<TextView>(R.id.tvName)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_item_singer,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = hamdoNaatKhuwanModels[position]
        holder.tvName.text = model.Name

        // Each bind replaces the listener, so a recycled holder reports the position it was last
        // bound to, not the position of an earlier row.
        holder.itemView.setOnClickListener {
            onClickUnit.invoke(position)
        }
    }

    /**
     * The given list is kept by reference, so later changes the caller makes to it show up at the
     * next bind.
     */
    fun updateAdapter(hamdoNaatKhuwanModels: ArrayList<HamdoNaatKhuwanModel>) {
        this.hamdoNaatKhuwanModels = hamdoNaatKhuwanModels
        notifyDataSetChanged()
    }
    var enable = true
    override fun getItemCount(): Int {
        return hamdoNaatKhuwanModels.size
    }

    fun setEnabled(enable: Boolean) {
        this.enable = enable

    }
}
