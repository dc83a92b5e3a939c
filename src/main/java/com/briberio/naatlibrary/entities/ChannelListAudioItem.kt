/*
 * Links an audio id to its channel, with a deletion flag and update time.
 */
package com.briberio.naatlibrary.entities

data class ChannelListAudioItem(
    val channel_id: String,
    val id: Int,
    val is_deleted: String,
    val updated_at: String
)
