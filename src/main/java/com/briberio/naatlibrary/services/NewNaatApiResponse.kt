/*
 * Same shape as NaatApiResponse: "list Naat" fills naatList and "audio" fills audioList.
 */
package com.briberio.naatlibrary.services

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class NewNaatApiResponse(
    @Expose
    @SerializedName("list Naat")
    var naatList: ArrayList<Naat>,
    @Expose
    @SerializedName("audio")
    var audioList: ArrayList<Audio>
)
