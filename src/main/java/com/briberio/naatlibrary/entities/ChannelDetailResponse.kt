/*
 * Wraps a response body: Gson maps the "Detail" array to channel details and "audios" to audio
 * items.
 */
package com.briberio.naatlibrary.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ChannelDetailResponse(
    @Expose
    @SerializedName("Detail")
    val channelDetails: List<ChannelDetail>,
    @Expose
    @SerializedName("audios")
    val audioItems: List<AudioItem>,
)
