/*
 * Gson target holding only the "list Naat" array, without the audio list other responses carry.
 */
package com.briberio.naatlibrary.services

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class NaatJson2To7FilesResponse(
    @Expose
    @SerializedName("list Naat")
    var naatList: ArrayList<Naat>,
)
