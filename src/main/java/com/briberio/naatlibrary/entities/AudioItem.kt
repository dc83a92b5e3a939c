/*
 * Holds one audio entry that is filled either by Gson from JSON through the @SerializedName keys,
 * or from a database Cursor row through the secondary constructor. Every property starts as an
 * empty string, so a value missing from either source stays empty rather than null. The cursor
 * path looks columns up by the Kotlin property names, not by the JSON keys, so a table read this
 * way must use those names.
 */
package com.briberio.naatlibrary.entities

import android.database.Cursor
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AudioItem() {

    /**
     * The cursor must already be on a row. Each column is read in its own try block, so an absent
     * column or a failed read skips only that field and leaves its empty default. A SQL NULL also
     * fails the null check on the non-null property and is swallowed the same way.
     */
    constructor(cursor: Cursor) : this() {

        try {
            name = cursor.getString(cursor.getColumnIndex("name"))
        } catch (e: Exception) {
        }
        try {
            poetsName = cursor.getString(cursor.getColumnIndex("poetsName"))
        } catch (e: Exception) {
        }
        try {
            title = cursor.getString(cursor.getColumnIndex("title"))
        } catch (e: Exception) {
        }
        try {
            audioURL = cursor.getString(cursor.getColumnIndex("audioURL"))
        } catch (e: Exception) {
        }
        try {
            channelID = cursor.getString(cursor.getColumnIndex("channelID"))
        } catch (e: Exception) {
        }
        try {
            createdAT = cursor.getString(cursor.getColumnIndex("createdAT"))
        } catch (e: Exception) {
        }

        try {
            id = cursor.getString(cursor.getColumnIndex("id"))
        } catch (e: Exception) {
        }

        try {
            naatID = cursor.getString(cursor.getColumnIndex("naatID"))
        } catch (e: Exception) {
        }

        try {
            naatKhawaID = cursor.getString(cursor.getColumnIndex("naatKhawaID"))
        } catch (e: Exception) {
        }

        try {
            updatedAt = cursor.getString(cursor.getColumnIndex("updatedAt"))
        } catch (e: Exception) {
        }

        try {
            verseID = cursor.getString(cursor.getColumnIndex("verseID"))
        } catch (e: Exception) {
        }

        try {
            isDeleted = cursor.getString(cursor.getColumnIndex("isDeleted"))
        } catch (e: Exception) {
        }
    }

    /**
     * JSON keys differ from the column names the cursor constructor uses; for example, JSON
     * "Poets_Name" maps to column "poetsName".
     */
    @Expose
    @SerializedName("Name")
    var name: String = ""

    @Expose
    @SerializedName("Poets_Name")
    var poetsName: String = ""

    @Expose
    @SerializedName("Title")
    var title: String = ""


    @Expose
    @SerializedName("audio_url")
    var audioURL: String = ""

    @Expose
    @SerializedName("channel_id")
    var channelID: String = ""

    @Expose
    @SerializedName("created_at")
    var createdAT: String = ""

    @Expose
    @SerializedName("id")
    var id: String = ""

    @Expose
    @SerializedName("naat_id")
    var naatID: String = ""

    @Expose
    @SerializedName("naat_khawa_id")
    var naatKhawaID: String = ""

    @Expose
    @SerializedName("updated_at")
    var updatedAt: String = ""

    @Expose
    @SerializedName("verse_id")
    var verseID: String = ""

    @Expose
    @SerializedName("is_deleted")
    var isDeleted: String = ""


}
