/*
 * Poet profile data class that Android can pass between components as a Parcelable, writing its
 * seven strings in declaration order and reading them back in that same order.
 */
package com.briberio.naatlibrary.entities

import android.os.Parcel
import android.os.Parcelable

data class AudioPoetModel (

    var imageUrl: String = "",

    var name: String = "",

    var count: String = "",

    var youtube: String = "",

    var facebook: String = "",

    var twitter: String = "",

    var instagram: String = "",


    ): Parcelable {
    /**
     * Reads must follow writeToParcel's order field for field, because Parcel values carry no
     * names; a new property must be added at the same position in both places.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,

        parcel.readString()!!,

        ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageUrl)
        parcel.writeString(name)
        parcel.writeString(count)
        parcel.writeString(youtube)
        parcel.writeString(facebook)
        parcel.writeString(twitter)
        parcel.writeString(instagram)



    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AudioPoetModel> {
        override fun createFromParcel(parcel: Parcel): AudioPoetModel {
            return AudioPoetModel(parcel)
        }

        override fun newArray(size: Int): Array<AudioPoetModel?> {
            return arrayOfNulls(size)
        }
    }
}
