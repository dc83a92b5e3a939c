/*
 * One naat entry inside the JSON lists. It has no @SerializedName, so Gson matches each key to the
 * property's exact spelling.
 */
package com.briberio.naatlibrary.services

data class Naat(
    val id: Int,
    val Title: String,
    val Type: String,
    val Poets_Name: String,
    val lang: String,
    val Book_name: String,
    val Manaqab_name: String,
    val is_popular: Int,
    val is_deleted: Int,
    val Lines: String,
    val formatted_create: String,
    val formatted_update: String,
)
