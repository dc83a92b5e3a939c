/*
 * Gson target for naats.json: the "list Naat" key fills naatList and "audio" fills audioList.
 */
package com.briberio.naatlibrary.services

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class NaatApiResponse(
    @Expose
    @SerializedName("list Naat")
    var naatList: ArrayList<Naat>,
    @Expose
    @SerializedName("audio")
    var audioList: ArrayList<Audio>
)
