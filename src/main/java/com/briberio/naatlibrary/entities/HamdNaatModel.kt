/*
 * Holds one hamd or naat record, which can be filled from JSON through Gson annotations, from a
 * database Cursor, from a HamdoNaatTempCursor, or from a Parcel. The Cursor and
 * HamdoNaatTempCursor constructors copy only the stored text columns, so the search, selection and
 * count fields keep their defaults. writeToParcel and the Parcel constructor must stay in step.
 * Both walk the same nineteen strings, then three booleans stored as bytes mixed with three ints,
 * in one fixed order. selectionPosition is never written to or read from the Parcel, so a
 * parcelled copy arrives with an empty list.
 */
package com.briberio.naatlibrary.entities

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class HamdNaatModel : Parcelable {
    @Expose
    @SerializedName(value = "id")
    var srNo: String = ""

    @Expose
    @SerializedName(value = "Poets_Name")
    var poetsName: String = ""

    @Expose
    @SerializedName(value = "Title")
    var title: String = ""

    @Expose
    @SerializedName(value = "formatted_update")
    var updatedAt: String = ""

    @Expose
    @SerializedName(value = "is_popular")
    var isPopular: String = ""

    @Expose
    @SerializedName(value = "is_deleted")
    var isDeleted: String = ""

    @Expose
    @SerializedName(value = "lang")
    var lang: String = ""

    @Expose
    @SerializedName(value = "Type")
    var type: String = ""

    @Expose
    @SerializedName(value = "Manaqab_name")
    var manqabName: String = ""

    @Expose
    @SerializedName(value = "Book_name")
    var bookName: String = ""
    var appDataUpdatedAt: String = ""
    var appDataHamdONaatKhuwanListUpdatedAt: String = ""
    var hamdONaatKhuwanListUpdatedAt: String = ""
    var lines: String = ""
    var spacing: String = ""
    /**
     * The default is "0", but the Cursor constructor fills this from the BookmarkTime column, so
     * it can hold that column's text rather than a 0/1 flag.
     */
    var isBookmark: String = "0"
    var lastSeenTime: String = ""
    /**
     * The "0" default survives only when no source overrides it; the HamdoNaatTempCursor
     * constructor turns a null into "" instead.
     */
    var seenCount: String = "0"
    var lineSearchFound: String = ""
    /**
     * This field is not written by writeToParcel, so a copy made through CREATOR starts with a new
     * empty list.
     */
    var selectionPosition = ArrayList<SelectionPosition>()
    var isTitlesCategory = false
    var isNotFoundCategory = false
    var sortSelectionPositionCount = 0
    var totalSearchedWordsCount = 0
    var isSelected = false
    var count: Int = 0

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Moving, adding or dropping one
     * read without the matching write shifts every later value. For example, an extra string read
     * would take the first boolean's byte slot. A byte of 0 becomes false and any other byte
     * becomes true.
     */
    constructor(parcel: Parcel) : this() {
        srNo = parcel.readString().toString()
        poetsName = parcel.readString().toString()
        title = parcel.readString().toString()
        updatedAt = parcel.readString().toString()
        isPopular = parcel.readString().toString()
        isDeleted = parcel.readString().toString()
        lang = parcel.readString().toString()
        type = parcel.readString().toString()
        manqabName = parcel.readString().toString()
        bookName = parcel.readString().toString()
        appDataUpdatedAt = parcel.readString().toString()
        appDataHamdONaatKhuwanListUpdatedAt = parcel.readString().toString()
        hamdONaatKhuwanListUpdatedAt = parcel.readString().toString()
        lines = parcel.readString().toString()
        spacing = parcel.readString().toString()
        isBookmark = parcel.readString().toString()
        lastSeenTime = parcel.readString().toString()
        seenCount = parcel.readString().toString()
        lineSearchFound = parcel.readString().toString()
        isTitlesCategory = parcel.readByte() != 0.toByte()
        isNotFoundCategory = parcel.readByte() != 0.toByte()
        sortSelectionPositionCount = parcel.readInt()
        totalSearchedWordsCount = parcel.readInt()
        isSelected = parcel.readByte() != 0.toByte()
        count = parcel.readInt()
    }

    /**
     * Leaves every field at its declared default; the Parcel constructor delegates here before
     * overwriting.
     */
    constructor()

    /**
     * Each column has its own try, so one failure does not stop the rest. A missing column gives
     * index -1, which makes getString throw. A null value fails assignment to the non-null String
     * field. lineSearchFound, the booleans and the int counters are never read here.
     */
    constructor(cursor: Cursor) {
        // Missing or null columns keep their default values.
        try {
            this.srNo = cursor.getString(cursor.getColumnIndex("SR_No"))
        } catch (e: Exception) {

        }
        try {
            this.poetsName = cursor.getString(cursor.getColumnIndex("Poets_Name"))
        } catch (e: Exception) {

        }
        try {
            this.title = cursor.getString(cursor.getColumnIndex("Title"))
        } catch (e: Exception) {

        }
        try {
            this.updatedAt = cursor.getString(cursor.getColumnIndex("updated_at"))
        } catch (e: Exception) {

        }
        try {
            this.isPopular = cursor.getString(cursor.getColumnIndex("is_popular"))
        } catch (e: Exception) {

        }
        try {
            this.isDeleted = cursor.getString(cursor.getColumnIndex("is_deleted"))
        } catch (e: Exception) {

        }
        try {
            this.lang = cursor.getString(cursor.getColumnIndex("lang"))
        } catch (e: Exception) {

        }

        try {
            this.appDataUpdatedAt = cursor.getString(cursor.getColumnIndex("app_data_updated_at"))
        } catch (e: Exception) {

        }
        try {
            this.appDataHamdONaatKhuwanListUpdatedAt = cursor.getString(cursor.getColumnIndex("appDataHamdONaatKhuwanListUpdatedAt"))
        } catch (e: Exception) {

        }
        try {
            this.hamdONaatKhuwanListUpdatedAt = cursor.getString(cursor.getColumnIndex("hamdONaatKhuwanListUpdatedAt"))
        } catch (e: Exception) {

        }
        try {
            this.lines = cursor.getString(cursor.getColumnIndex("Lines"))
        } catch (e: Exception) {

        }
        try {
            this.spacing = cursor.getString(cursor.getColumnIndex("Spacing"))
        } catch (e: Exception) {

        }
        try {
            this.isBookmark = cursor.getString(cursor.getColumnIndex("BookmarkTime"))
        } catch (e: Exception) {

        }
        try {
            this.lastSeenTime = cursor.getString(cursor.getColumnIndex("lastSeenTime"))
        } catch (e: Exception) {

        }
        try {
            this.seenCount = cursor.getString(cursor.getColumnIndex("seenCount"))
        } catch (e: Exception) {

        }
        try {
            this.bookName = cursor.getString(cursor.getColumnIndex("Book_name"))
        } catch (e: Exception) {

        }
        try {
            this.manqabName = cursor.getString(cursor.getColumnIndex("Manaqab_name"))
        } catch (e: Exception) {

        }
        try {
            this.type = cursor.getString(cursor.getColumnIndex("Type"))
        } catch (e: Exception) {

        }
    }

    /**
     * Every nullable source field falls back to "". This includes bookmarkTime and seenCount, so
     * isBookmark and seenCount end up "" rather than their "0" defaults when the source is null.
     */
    constructor(model: HamdoNaatTempCursor) {
        this.srNo = model.sRNo ?: ""
        this.poetsName = model.poetsName ?: ""
        this.title = model.title ?: ""
        this.updatedAt = model.updatedAt ?: ""
        this.isPopular = model.isPopular ?: ""
        this.isDeleted = model.isDeleted ?: ""
        this.lang = model.lang ?: ""
        this.appDataUpdatedAt = model.appDataUpdatedAt ?: ""
        this.appDataHamdONaatKhuwanListUpdatedAt = model.appDataHamdONaatKhuwanListUpdatedAt
                ?: ""
        this.hamdONaatKhuwanListUpdatedAt = model.hamdONaatKhuwanListUpdatedAt ?: ""
        this.lines = model.lines ?: ""
        this.spacing = model.spacing ?: ""
        this.isBookmark = model.bookmarkTime ?: ""
        this.lastSeenTime = model.lastSeenTime ?: ""
        this.seenCount = model.seenCount ?: ""
        this.bookName = model.bookName ?: ""
        this.manqabName = model.manaqabName ?: ""
        this.type = model.type ?: ""
    }

    /**
     * Writes in a fixed order that the Parcel constructor reads back one-for-one. Booleans go out
     * as 1 or 0 bytes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(srNo)
        parcel.writeString(poetsName)
        parcel.writeString(title)
        parcel.writeString(updatedAt)
        parcel.writeString(isPopular)
        parcel.writeString(isDeleted)
        parcel.writeString(lang)
        parcel.writeString(type)
        parcel.writeString(manqabName)
        parcel.writeString(bookName)
        parcel.writeString(appDataUpdatedAt)
        parcel.writeString(appDataHamdONaatKhuwanListUpdatedAt)
        parcel.writeString(hamdONaatKhuwanListUpdatedAt)
        parcel.writeString(lines)
        parcel.writeString(spacing)
        parcel.writeString(isBookmark)
        parcel.writeString(lastSeenTime)
        parcel.writeString(seenCount)
        parcel.writeString(lineSearchFound)
        parcel.writeByte(if (isTitlesCategory) 1 else 0)
        parcel.writeByte(if (isNotFoundCategory) 1 else 0)
        parcel.writeInt(sortSelectionPositionCount)
        parcel.writeInt(totalSearchedWordsCount)
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeInt(count)
    }

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static field that Android looks up to rebuild
     * instances. newArray returns an array of nulls for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<HamdNaatModel> {
        override fun createFromParcel(parcel: Parcel): HamdNaatModel {
            return HamdNaatModel(parcel)
        }

        override fun newArray(size: Int): Array<HamdNaatModel?> {
            return arrayOfNulls(size)
        }
    }
}
