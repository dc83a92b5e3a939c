package com.briberio.naatlibrary.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

// API response wrapper for the Hamdo Naat data
// Maps the JSON response fields to Kotlin properties
// GSON is used for JSON parsing, so annotations specify JSON field names
data class HamdoNaatResponse(
    // Expose this property to Gson serialization/deserialization
    @Expose
    // Map JSON field "list Naat" to this property
    @SerializedName("list Naat") val hamdoNaatList: ArrayList<HamdNaatModel> = arrayListOf(),
    // Expose this property to Gson serialization/deserialization
    @Expose
    // Map JSON field "audio" to this property
    @SerializedName("audio") val audioDataUpdateList: ArrayList<AudioDataUpdateModel> = arrayListOf()
)
