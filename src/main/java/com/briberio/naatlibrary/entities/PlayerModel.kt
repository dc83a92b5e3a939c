/*
 * Holds one item's text fields plus lists of URLs and paths, and lets it pass between Android
 * components as a Parcelable. writeToParcel writes the six strings and then the two lists, and
 * Creator reads them back in that order, so both must change together.
 */
package com.briberio.naatlibrary.entities

import android.os.Parcel
import android.os.Parcelable

data class PlayerModel(
    var srNo: String = "",
    var title: String = "",
    var singer: String = "",
    var poet: String = "",
    var imageUrl: String = "",
    var count: String = "",
    var urls: ArrayList<String> = arrayListOf(),
    var paths: ArrayList<String> = arrayListOf()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(srNo)
        parcel.writeString(title)
        parcel.writeString(singer)
        parcel.writeString(poet)
        parcel.writeString(imageUrl)
        parcel.writeString(count)
        // writeStringList stores a length followed by each entry, and createStringArrayList reads
        // that back as a new ArrayList.
        parcel.writeStringList(urls)
        parcel.writeStringList(paths)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<PlayerModel> {
        override fun createFromParcel(parcel: Parcel): PlayerModel {
            return PlayerModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.createStringArrayList()!!,
                parcel.createStringArrayList()!!
            )
        }

        override fun newArray(size: Int): Array<PlayerModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlayerModel> = Creator()
    }
}
