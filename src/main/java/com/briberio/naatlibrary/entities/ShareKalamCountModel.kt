/*
 * Pairs a date string with a list of HamdNaatModel entries, both empty by default.
 */
package com.briberio.naatlibrary.entities

data class ShareKalamCountModel(
    var date: String = "",
    var hamdNaatModels: ArrayList<HamdNaatModel> = arrayListOf()
)
