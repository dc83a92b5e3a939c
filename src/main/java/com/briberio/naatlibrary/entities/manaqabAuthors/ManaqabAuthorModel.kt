/*
 * One author record as Gson reads it from JSON; id and position arrive as strings, and every field
 * is a nullable var with a string default.
 */
package com.briberio.naatlibrary.entities.manaqabAuthors

import com.google.gson.annotations.SerializedName

data class ManaqabAuthorModel(
        @SerializedName("created_at") var createdAt: String? = "",
        @SerializedName("id") var id: String? = "0",
        @SerializedName("Name") var name: String? = "",
        @SerializedName("position") var position: String? = "0",
        @SerializedName("updated_at") var updatedAt: String? = ""
)
