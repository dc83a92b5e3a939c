/*
 * Mutable holder for one audio row, filled only by calling mapCursor on an already positioned
 * Cursor; each property holds an empty string until then.
 */
package com.briberio.naatlibrary.entities

import android.database.Cursor

class AudioModel {
    var autoID: String = ""
    var hamdONaatKhuwanID: String = ""
    var hamdONaatSrNo: String = ""
    var audio_url: String = ""


    /**
     * This function will assign column values to entity class properties.
     */
    fun mapCursor(cursor: Cursor) {

        // autoID comes from column "id". Each read is guarded on its own, so a missing or NULL
        // column leaves that field at its previous value.
        try {
            autoID = cursor.getString(cursor.getColumnIndex("id"))
        } catch (e: Exception) {

        }

        try {
            audio_url = cursor.getString(cursor.getColumnIndex("audio_url"))
        } catch (e: Exception) {

        }
        try {
            hamdONaatKhuwanID = cursor.getString(cursor.getColumnIndex("hamdONaatKhuwanID"))
        } catch (e: Exception) {

        }
        try {
            hamdONaatSrNo = cursor.getString(cursor.getColumnIndex("hamdONaatSrNo"))
        } catch (e: Exception) {

        }

    }
}
