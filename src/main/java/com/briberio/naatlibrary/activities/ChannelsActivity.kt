/*
 * Lists the channels read from DBManager in a RecyclerView, highest count first, and opens
 * ChannelDetailsActivity with the tapped channel's id. initControls binds the views and sets the
 * title. onResume rebuilds the list and the adapter on every resume through setAdapter and
 * getChannelsList. If building the list throws, the empty view is shown instead.
 */
package com.briberio.naatlibrary.activities

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.adapter.AudioKalamAdapter
import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.entities.ChannelItem

class ChannelsActivity : ToolbarActivity() {

    lateinit var recyclerView: RecyclerView
    lateinit var llEmptyView: LinearLayout

    var adapter: AudioKalamAdapter? = null


    override fun initControls() {
        super.initControls()

        recyclerView = findViewById(R.id.recyclerView)
        llEmptyView = findViewById(R.id.llEmptyView)


        val title = getString(R.string.audio_kalam)
        this.setTitle(title)
        this.showBackButton()

        showDefaultAd()

    }

    override fun attachListens() {
    }

    override fun onClickShareButton() {
    }

    override fun showAdmobBanner() = false

    private fun setAdapter() {
        val channelsList = getChannelsList()
        // The click callback indexes the same channelsList that is handed to the adapter, so a
        // tapped position maps to that channel's id.
        adapter = AudioKalamAdapter(this, channelsList, fun(position) {
            val intent = Intent(this, ChannelDetailsActivity::class.java)
            intent.putExtra("INTENT_ID", channelsList[position].id)
            startActivity(intent)
        })



        llEmptyView.visibility =
            if (channelsList.isNotEmpty()) View.GONE else View.VISIBLE
        recyclerView.adapter = adapter

    }

    override fun getResourceID(): Int {
        return R.layout.activity_channels
    }

    override fun isShowPlayer(): Boolean {
        return true
    }

    private fun getChannelsList(): ArrayList<ChannelItem> {
        val channels = ArrayList<ChannelItem>()

        channels.addAll(DBManager.getChannels(null))
        for (i in channels.indices) {
            // Spaces are stripped and blank counts become "0" so that toInt can parse them, for
            // example "1 200" becomes 1200. Any other non-digit text makes toInt throw.
            channels[i].count = channels[i].count.replace(" ", "")

            if (channels[i].count == null || channels[i].count.isEmpty()) {
                channels[i].count = "0"
            }
        }

        // Returns the sorted list
        return ArrayList(channels.sortedByDescending { it.count.toInt() })
    }

    override fun onResume() {
        super.onResume()

        // A throw from the database or from parsing a count lands here and makes the empty view
        // visible.
        try {
            setAdapter()
        } catch(e:Exception) {
            llEmptyView.visibility = View.VISIBLE
        }
    }
}
