/*
 * Gson model holding one nullable string read from the "random number" key.
 */
package com.briberio.naatlibrary.entities

import com.google.gson.annotations.SerializedName

data class AdmobRandomModel (
    @SerializedName("random number") val randomNumber: String? = "0",

    )
