/*
 * Gson maps a JSON reply onto this: the channel array, the audio array, and Total_audios, which
 * arrives as a list of strings.
 */
package com.briberio.naatlibrary.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ChannelListResponse(
        @Expose
        @SerializedName("channel")
        val channelItems: List<ChannelItem>,

        @Expose
        @SerializedName("audio")
        val channelListAudios: List<ChannelListAudioItem>,

        @Expose
        @SerializedName("Total_audios")
        val totalAudios: List<String>,
)
