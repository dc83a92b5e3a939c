/*
 * Holds one channel's profile; the about and social-link fields are typed Any, so any value type
 * fits.
 */
package com.briberio.naatlibrary.entities

data class ChannelDetail(
    val name: String,
    val about: Any,
    val created_at: String,
    val fb_url: Any,
    val id: Int,
    val imageURL: String,
    val insta_url: Any,
    val twitter_url: Any,
    val updatedAt: String,
    val youtube_url: Any
)
