/*
 * Holds one reciter record. Its id can come from the JSON key "id" through Gson, and its other
 * fields are copied from a Cursor by mapCursor on an existing instance.
 */
package com.briberio.naatlibrary.entities

import android.database.Cursor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HamdoNaatKhuwanModel {
    @Expose
    @SerializedName(value = "id")
    var hamdONaatKhuwanID: String = ""

    var Name: String = ""

    var updated_at: String = ""

    var audioDataUpdatedAt: String = ""

    var isSelected = false


    /**
     * Works on any instance, including a reused one. Name is taken from the Poets_Name column, and
     * a column that throws leaves that field's earlier value in place.
     */
    fun mapCursor(cursor: Cursor) {
        // Missing or null columns keep their current values.
        try {
            this.Name = cursor.getString(cursor.getColumnIndex("Poets_Name"))
        } catch (e: Exception) {

        }
        try {
            this.hamdONaatKhuwanID = cursor.getString(cursor.getColumnIndex("hamdONaatKhuwanID"))
        } catch (e: Exception) {

        }
        try {
            this.updated_at = cursor.getString(cursor.getColumnIndex("updated_at"))
        } catch (e: Exception) {

        }
        try {
            this.audioDataUpdatedAt = cursor.getString(cursor.getColumnIndex("audio_data_updated_at"))
        } catch (e: Exception) {

        }
    }
}
