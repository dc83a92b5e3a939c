/*
 * Gson model mapping the exposed JSON keys "Lines" and "Spacing" to string fields that default to
 * empty.
 */
package com.briberio.naatlibrary.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LinesModel {
    @Expose
    @SerializedName("Lines")
    var lines:String = ""

    @Expose
    @SerializedName("Spacing")
    var spacing:String = ""
}
