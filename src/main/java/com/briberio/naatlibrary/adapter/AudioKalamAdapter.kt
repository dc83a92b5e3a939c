/*
 * Lists channels as rows with an image, a name and a subtitle giving the channel's audio count.
 * The caller owns the list and the click callback; updateAdapter replaces the list and redraws all
 * rows. A click reports only the row position, so the caller has to look the channel up in its own
 * list.
 */
package com.briberio.naatlibrary.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.entities.ChannelItem
import com.briberio.naatlibrary.utils.AppUtils

class AudioKalamAdapter : RecyclerView.Adapter<AudioKalamAdapter.ViewHolder> {

    var activity: Activity

    var list: ArrayList<ChannelItem>

    /**
     * Gets only the row position, not the channel, so the caller maps it back to its own list.
     */
    var onClickUnit: (Int) -> Unit

    constructor(
        activity: Activity,
        list: ArrayList<ChannelItem>,
        onClickUnit: (Int) -> Unit
    ) : super() {
        this.activity = activity
        this.list = list
        this.onClickUnit = onClickUnit
    }

    fun updateAdapter(list: ArrayList<ChannelItem>) {
        this.list = list
        notifyDataSetChanged()
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivImage: ImageView
        var tvTitle: TextView
        var tvSubTitle: TextView

        init {
            ivImage = itemView.findViewById(R.id.ivImage)
            tvTitle = itemView.findViewById(R.id.tvTitle)
            tvSubTitle = itemView.findViewById(R.id.tvSubTitle)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_item_audio_kalam, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dataModel: ChannelItem = list.get(position)
        holder.tvTitle.text = dataModel.name
        // The subtitle is the localized audio label, then ": ", then the item's count passed
        // through AppUtils.convertEnglishNumbersToArabic.
        holder.tvSubTitle.text = activity.getString(R.string.audio) + ": " + AppUtils.convertEnglishNumbersToArabic(
            dataModel.count
        )

        holder.itemView.setOnClickListener {
            onClickUnit.invoke(position)
        }

        // Runs on every bind so a recycled ImageView is given the image of the channel now bound
        // to it.
        AppUtils.loadImage(dataModel.imageURL, holder.ivImage)

    }

    override fun getItemCount(): Int {
        return list.size
    }


}
