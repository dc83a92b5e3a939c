package com.briberio.naatlibrary.entities

import com.google.gson.annotations.SerializedName

// Data class representing the structure of the JSON response for Hamdo Naat data
// @SerializedName maps JSON keys to Kotlin property names
data class HamdoNaatTempCursor(
    @SerializedName("app_data_updated_at")                    val appDataUpdatedAt: String?               = "",
    @SerializedName("Book_name")                              val bookName: String?                       = "",
    @SerializedName("BookmarkTime")                           val bookmarkTime: String?                   = "",
    @SerializedName("extraField1")                            val extraField1: String?                    = "",
    @SerializedName("extraField2")                            val extraField2: String?                    = "",
    @SerializedName("extraField3")                            val extraField3: String?                    = "",
    @SerializedName("extraField4")                            val extraField4: String?                    = "",
    @SerializedName("hamdONaatKhuwanListUpdatedAt")           val hamdONaatKhuwanListUpdatedAt: String?   = "",
    @SerializedName("appDataHamdONaatKhuwanListUpdatedAt")    val appDataHamdONaatKhuwanListUpdatedAt: String?   = "",
    @SerializedName("is_deleted")                             val isDeleted: String?                      = "",
    @SerializedName("is_popular")                             val isPopular: String?                      = "",
    @SerializedName("lang")                                   val lang: String?                           = "",
    @SerializedName("lastSeenTime")                           val lastSeenTime: String?                   = "",
    @SerializedName("Lines")                                  val lines: String?                          = "",
    @SerializedName("Manaqab_name")                           val manaqabName: String?                    = "",
    @SerializedName("Poets_Name")                             val poetsName: String?                      = "",
    @SerializedName("SR_No")                                  val sRNo: String?                           = "",
    @SerializedName("seenCount")                              val seenCount: String?                      = "",
    @SerializedName("Spacing")                                val spacing: String?                        = "",
    @SerializedName("Title")                                  val title: String?                          = "",
    @SerializedName("Type")                                   val type: String?                           = "",
    @SerializedName("updated_at")                             val updatedAt: String?                      = "",
)
