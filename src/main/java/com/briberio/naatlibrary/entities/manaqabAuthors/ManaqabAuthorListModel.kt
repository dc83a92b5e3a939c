/*
 * Gson-mapped wrapper that turns the "Manaqab" JSON array into a list of author models.
 */
package com.briberio.naatlibrary.entities.manaqabAuthors

import com.google.gson.annotations.SerializedName

data class ManaqabAuthorListModel(
        @SerializedName("Manaqab") val manaqabAuthorModels: ArrayList<ManaqabAuthorModel>? = arrayListOf()
)
