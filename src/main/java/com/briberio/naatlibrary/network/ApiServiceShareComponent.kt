/*
 * Retrofit interface for the app's server calls. Each method returns an unexecuted Call, and Gson
 * converts the response body into the named entity type. Query parameters go into the URL even for
 * POST requests, so no request body is sent. Endpoint paths resolve relative to the Retrofit base
 * URL, except for the file download, which takes its target URL on each call.
 */
package com.briberio.naatlibrary.network

import com.briberio.naatlibrary.entities.AdmobRandomModel
import com.briberio.naatlibrary.entities.AudioModel
import com.briberio.naatlibrary.entities.ChannelDetailResponse
import com.briberio.naatlibrary.entities.ChannelListResponse
import com.briberio.naatlibrary.entities.HamdoNaatKhuwanModel
import com.briberio.naatlibrary.entities.HamdoNaatResponse
import com.briberio.naatlibrary.entities.LinesModel
import com.briberio.naatlibrary.entities.NaatBooksResponse
import com.briberio.naatlibrary.entities.manaqabAuthors.ManaqabAuthorListModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiServiceShareComponent {

    @POST("naat_lines")
    fun getHamdoNaatLines(@Query("id") naatUid: String): Call<ArrayList<LinesModel>>

    @POST("channl_detail")
    fun getChannelDetailResponse(@Query("date") currentDate: String,
                                 @Query("id") channelUid: String): Call<ChannelDetailResponse>

    @POST("channel_list")
    fun getChannelListResponse(@Query("date") currentDate: String): Call<ChannelListResponse>

    @POST("getrandom")
    fun getAdmobRandom():Call<AdmobRandomModel>

    @POST("list_manaqab")
    fun getManaqabAuthorsListResponse(): Call<ManaqabAuthorListModel>

    @POST("list_manaqab_naats")
    fun getManaqabNaats(): Call<ManaqabAuthorListModel>

    @POST("naat_khawa_list")
    fun getHamdoNaatKhuwanList(@Query("id") naatUid: String): Call<ArrayList<HamdoNaatKhuwanModel>>

    @POST("naat_audio")
    fun getHamdoNaatKhuwanAudioList(@Query("naat_id") naatUid:String,
                                    @Query("naat_khawa_id") khuwanUid: String):Call<ArrayList<AudioModel>>

    @GET
    fun downloadFileWithDynamicUrlSync(@Url fileUrl: String): Call<ResponseBody>

    /**
     * famous_naat and kalam_list return the same response type, so all three lists parse into
     * HamdoNaatResponse.
     */
    @POST("naat_list")
    fun getHamdoNaatList(@Query("date") timePeroid: String,
                         @Query("type") type: String): Call<HamdoNaatResponse>

    @POST("naat_list_books")
    fun getNaatListBooks(): Call<NaatBooksResponse>

    @POST("famous_naat")
    fun getFamousNaatOrKalam(@Query("date") timePeroid: String,
                             @Query("type") type: String): Call<HamdoNaatResponse>

    @POST("kalam_list")
    fun getKalamList(@Query("date") timePeroid: String): Call<HamdoNaatResponse>

    @POST("naat_books")
    fun getNaatBooks(): Call<NaatBooksResponse>

}
