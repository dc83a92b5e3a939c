/*
 * Lists the audios the database holds for one channel and passes a tapped item to the caller's
 * callback. The list is loaded once when the view controls are set up.
 */
package com.briberio.naatlibrary.fragments

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.adapter.AudioAdapter
import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.entities.AudioItem
import com.briberio.naatlibrary.entities.ChannelItem

/**
 * Shows the stored audios of one channel; a tap hands the item to playAudioUnit and the position
 * is ignored. The defaults give the no-argument constructor the framework uses to re-create it.
 */
class PoetAudioListFragment(private val channel: ChannelItem = ChannelItem(), private val playAudioUnit: (AudioItem) -> Unit = {}) :
    BaseFragment() {
    override fun getResourceLayoutId(): Int {
        return R.layout.fragment_poet_audio_list
    }

    lateinit var recyclerView: RecyclerView
    lateinit var llEmptyView: LinearLayout
    lateinit var adapter: AudioAdapter

    override fun initControls(view: View, savedInstanceState: Bundle?) {

        llEmptyView = view.findViewById(R.id.llEmptyView)
        recyclerView = view.findViewById(R.id.recyclerView)
        setList()
    }

    private fun setList() {
        val list = getAllNaats()

        // The adapter callback also gets a position, which is dropped, so playAudioUnit receives
        // only the AudioItem.
        adapter = AudioAdapter(requireContext(), list){ item: AudioItem, _: Int ->
            playAudioUnit(item)
        }

        // The empty view follows the size of the list read here. The adapter is attached
        // afterwards even when the list is empty.
        if(list.isNotEmpty()){
            llEmptyView.visibility = View.GONE
        } else {
            llEmptyView.visibility = View.VISIBLE
        }
        recyclerView.adapter = adapter
    }


    private fun getAllNaats(): ArrayList<AudioItem> {
        // Reads from DBManager on each call using the channel's id, with no caching in this
        // fragment.
        return DBManager.getChannelAudios(channel.id)
    }

    override fun attachListens() {
        
    }
}
