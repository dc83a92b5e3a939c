/*
 * Immutable Gson model for one update record with every value kept as a string; the @Expose marks
 * matter only when Gson is built to exclude unannotated fields.
 */
package com.briberio.naatlibrary.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AudioDataUpdateModel(
    @Expose
    @SerializedName("id")
    val id: String,

    @Expose
    @SerializedName("naat_khawa_id")
    val naat_khawa_id: String,

    @Expose
    @SerializedName("naat_id")
    val naat_id: String,

    @Expose
    @SerializedName("formatted_update")
    val updated_at: String,

    @Expose
    @SerializedName("is_deleted")
    val is_deleted: String
)
