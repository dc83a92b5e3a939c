/*
 * Retrofit endpoints: a suspending fetch of naats.json, and a Call returning one naat's lines as a
 * String.
 */
package com.briberio.naatlibrary.services

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface NaatApiService {

    @GET("naats.json")
    suspend fun getApiResponse(): NaatApiResponse

    @GET("naats/lines/{id}.json")
    fun getNaatLines(@Path("id") id: String): Call<String>

}
