/*
 * Holds one channel, filled in one of three ways: by Gson from the JSON keys named in the
 * annotations, from the current row of a database cursor, or from a parcel. The parcel constructor
 * and writeToParcel must keep the same field order, and the CREATOR companion links them when
 * Android rebuilds the object. Cursor column names differ from the JSON keys, for example youtube
 * versus youtube_url.
 */
package com.briberio.naatlibrary.entities

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ChannelItem() : Parcelable{

    /**
     * Every field starts as an empty string, so a missing key or column leaves "" rather than
     * null.
     */
    @Expose
    @SerializedName("Name")
    var name:String = ""
    @Expose
    @SerializedName("id")
    var id:String = ""
    @Expose
    @SerializedName("image_url")
    var imageURL:String = ""
    @Expose
    @SerializedName("about")
    var about:String = ""
    @Expose
    @SerializedName("is_deleted")
    var isDeleted:String = ""
    @Expose
    @SerializedName("updated_at")
    var updatedAt:String = ""
    @Expose
    @SerializedName("youtube_url")
    var youtube:String = ""
    @Expose
    @SerializedName("fb_url")
    var facebook:String = ""
    @Expose
    @SerializedName("twitter_url")
    var twitter:String = ""
    @Expose
    @SerializedName("insta_url")
    var instagram:String = ""

    /**
     * These two carry no Gson annotations; in this file they are set only from a cursor or a
     * parcel, and count stays "0" when neither supplies it.
     */
    var appDataUpdatedAt:String = ""
    var count:String = "0"


    /**
     * Reads strings in exactly the order writeToParcel writes them; moving count after youtube
     * here alone would give count the YouTube value.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString().toString()
        id = parcel.readString().toString()
        imageURL = parcel.readString().toString()
        about = parcel.readString().toString()
        isDeleted = parcel.readString().toString()
        updatedAt = parcel.readString().toString()
        appDataUpdatedAt = parcel.readString().toString()
        count = parcel.readString().toString()
        youtube = parcel.readString().toString()
        facebook = parcel.readString().toString()
        twitter = parcel.readString().toString()
        instagram = parcel.readString().toString()
    }

    /**
     * Reads the row the cursor currently points at and never moves it, so the caller must position
     * it first. Each read has its own try, so a column that is absent or unreadable leaves only
     * that field at its default.
     */
    constructor(cursor: Cursor):this(){
        try {
            name = cursor.getString(cursor.getColumnIndex("name"))
        }catch (e:Exception){}
        try {
            id = cursor.getString(cursor.getColumnIndex("id"))
        }catch (e:Exception){}
        try {
            imageURL = cursor.getString(cursor.getColumnIndex("image_url"))
        }catch (e:Exception){}
        try {
            about = cursor.getString(cursor.getColumnIndex("about"))
        }catch (e:Exception){}
        try {
            youtube = cursor.getString(cursor.getColumnIndex("youtube"))
        }catch (e:Exception){}
        try {
            facebook = cursor.getString(cursor.getColumnIndex("facebook"))
        }catch (e:Exception){}
        try {
            twitter = cursor.getString(cursor.getColumnIndex("twitter"))
        }catch (e:Exception){}
        try {
            instagram = cursor.getString(cursor.getColumnIndex("instagram"))
        }catch (e:Exception){}
        // With no count column, the field stays "0".
        try {
            count = cursor.getString(cursor.getColumnIndex("count"))
        }catch (e:Exception){}

        try {
            count = cursor.getString(cursor.getColumnIndex("count"))
        }catch (e:Exception){}
        try {
            count = cursor.getString(cursor.getColumnIndex("count"))
        }catch (e:Exception){}

        try {
            count = cursor.getString(cursor.getColumnIndex("count"))
        }catch (e:Exception){}

        try {
            isDeleted = cursor.getString(cursor.getColumnIndex("is_deleted"))
        }catch (e:Exception){}
        try {
            updatedAt = cursor.getString(cursor.getColumnIndex("updated_at"))
        }catch (e:Exception){}
        try {
            appDataUpdatedAt = cursor.getString(cursor.getColumnIndex("app_data_updated_at"))
        }catch (e:Exception){}

    }

    /**
     * Writes all twelve fields; this order is the contract the parcel constructor reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(id)
        parcel.writeString(imageURL)
        parcel.writeString(about)
        parcel.writeString(isDeleted)
        parcel.writeString(updatedAt)
        parcel.writeString(appDataUpdatedAt)
        parcel.writeString(count)
        parcel.writeString(youtube)
        parcel.writeString(facebook)
        parcel.writeString(twitter)
        parcel.writeString(instagram)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds the static field it uses to rebuild ChannelItem objects and
     * arrays from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<ChannelItem> {
        override fun createFromParcel(parcel: Parcel): ChannelItem {
            return ChannelItem(parcel)
        }

        override fun newArray(size: Int): Array<ChannelItem?> {
            return arrayOfNulls(size)
        }
    }

}
