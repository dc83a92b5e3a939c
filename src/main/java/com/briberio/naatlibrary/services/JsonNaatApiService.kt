/*
 * Declares Retrofit suspend calls that fetch <fileName>.json from the base URL and decode the same
 * path into one of two response shapes.
 */
package com.briberio.naatlibrary.services

import retrofit2.http.GET
import retrofit2.http.Path

interface JsonNaatApiService {
    @GET("{fileName}.json")
    suspend fun fetchData(@Path("fileName") fileName: String): NaatJson2To7FilesResponse


    @GET("{fileName}.json")
    suspend fun fetch1stFileData(@Path("fileName") fileName: String): NewNaatApiResponse
}
