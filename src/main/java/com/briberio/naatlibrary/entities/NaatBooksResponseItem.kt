/*
 * Book record whose fields take their JSON keys from SerializedName and which moves between
 * Android components as a Parcelable. writeToParcel writes the nine fields in constructor order,
 * and the Parcel constructor reads them back in that same order, so the two must change together.
 * The nullable id is the only field written as a presence flag followed by its value.
 */
package com.briberio.naatlibrary.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NaatBooksResponseItem(
    @SerializedName("Book_Name")
    var bookName: String? = "",
    @SerializedName("created_at")
    var createdAt: String? = "",
    @SerializedName("id")
    var id: Int? = 0,
    @SerializedName("poet_name")
    var poetName: String? = "",
    @SerializedName("Title")
    var title: String? = "",
    @SerializedName("updated_at")
    var updatedAt: String? = "",
    @SerializedName("status")
    var status: String? = "",
    @SerializedName("default_select")
    var default_select: String? = "",
    @SerializedName("deleted_at")
    var deleted_at: String? = ""
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        // a leading 0 marks a null id, otherwise the id follows
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bookName)
        parcel.writeString(createdAt)
        // Copying the property into a local lets the null check smart-cast it for writeInt.
        val id = id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            // Flag 1 tells the reading constructor that a second int follows; for example, id 7 is
            // written as 1 then 7, and a null id is written as a single 0.
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        parcel.writeString(poetName)
        parcel.writeString(title)
        parcel.writeString(updatedAt)
        parcel.writeString(status)
        parcel.writeString(default_select)
        parcel.writeString(deleted_at)
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcelable contract requires the name CREATOR; createFromParcel hands the parcel to the
     * secondary constructor.
     */
    companion object CREATOR : Parcelable.Creator<NaatBooksResponseItem> {
        override fun createFromParcel(parcel: Parcel): NaatBooksResponseItem {
            return NaatBooksResponseItem(parcel)
        }

        override fun newArray(size: Int): Array<NaatBooksResponseItem?> {
            return arrayOfNulls(size)
        }
    }
}
