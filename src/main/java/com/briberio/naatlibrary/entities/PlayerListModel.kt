/*
 * Parcelable holder for a list of PlayerModel entries plus a playingID. writeToParcel writes
 * playingID, then the list size, then each entry through its own writeToParcel, and CREATOR reads
 * them back in that order.
 */
package com.briberio.naatlibrary.entities

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

data class PlayerListModel(val playingID:Int = 0, val playerModels:ArrayList<PlayerModel> = arrayListOf()) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(playingID)
        // The count tells createFromParcel how many records to read; an empty list writes 0 and
        // reads back as an empty list.
        dest.writeInt(playerModels.size)
        playerModels.forEach {playerModel ->
            playerModel.writeToParcel(dest,flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<PlayerListModel> {
        override fun createFromParcel(parcel: Parcel): PlayerListModel {
            val playingID = parcel.readInt()
            val size:Int= parcel.readInt()
            val playersList = arrayListOf<PlayerModel>()
            for (i in 0 until size) {
                // Each entry is read through PlayerModel's CREATOR, so its read order must match
                // PlayerModel.writeToParcel.
                playersList.add(PlayerModel.CREATOR.createFromParcel(parcel))
            }
            return PlayerListModel(playingID,playersList)
        }

        override fun newArray(size: Int): Array<PlayerListModel?> {
            return arrayOfNulls(size)
        }
    }
}
