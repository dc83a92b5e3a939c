/*
 * Builds each server request from RestClient's share-component client and sends it through
 * enqueue, which posts the outcome to the main thread through mainHandler. Some calls store their
 * result before the caller sees it: the AdMob model goes to preferences, and manqabat authors go
 * to DBManager along with an update time. download writes the body to disk and keeps the latest
 * call, so that cancelDownloadCall can stop it.
 */
package com.briberio.naatlibrary.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.entities.AdmobRandomModel
import com.briberio.naatlibrary.entities.AudioModel
import com.briberio.naatlibrary.entities.ChannelDetailResponse
import com.briberio.naatlibrary.entities.ChannelListResponse
import com.briberio.naatlibrary.entities.HamdNaatModel
import com.briberio.naatlibrary.entities.HamdoNaatKhuwanModel
import com.briberio.naatlibrary.entities.HamdoNaatResponse
import com.briberio.naatlibrary.entities.LinesModel
import com.briberio.naatlibrary.entities.NaatBooksResponse
import com.briberio.naatlibrary.entities.manaqabAuthors.ManaqabAuthorListModel
import com.briberio.naatlibrary.utils.AppConstants
import com.briberio.naatlibrary.utils.AppUtils
import com.briberio.naatlibrary.utils.FileUtils
import com.briberio.naatlibrary.utils.PreferenceHelper
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs the server calls of ApiServiceShareComponent. Every callback runs on the main thread and
 * gets the parsed body, or null when the call fails or the server answers with an error.
 */
object ApiController {
    /**
     * Posting even the null result means a callback never runs inside the caller's own call; it
     * always runs later, from the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Only the latest download is held, so a new download replaces it and cancelDownloadCall
     * reaches only that one.
     */
    private var downloadCall: Call<ResponseBody>? = null

    private fun <T> enqueue(call: Call<T>?, callback: (T?) -> Unit) {
        // When api gives no client there is no request, and the callback gets null later on the
        // main thread.
        if (call == null) {
            mainHandler.post { callback(null) }
            return
        }
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                // A non-2xx answer gives null even when the server sent an error body.
                val body = if (response.isSuccessful) response.body() else null
                mainHandler.post { callback(body) }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // Logs the failed request's URL and the throwable.
                AppUtils.debugPrintln("Hamdonaat ${call.request().url} failed: $t")
                mainHandler.post { callback(null) }
            }
        })
    }

    private fun api(context: Context) = RestClient.getShareComponentClient(context)

    fun getKalamList(context: Context, callback: (HamdoNaatResponse?) -> Unit) {
        // Passes the stored last-update time for this content type as the request's date.
        val date = PreferenceHelper.getLastDataUpdateDateWithTime(context, AppConstants.ContentType.KALAM_LIST)
        enqueue(api(context)?.getKalamList(date), callback)
    }

    fun getAdmobRandom(context: Context, callback: (AdmobRandomModel?) -> Unit) {
        enqueue(api(context)?.getAdmobRandom()) {
            // The model is saved before the callback runs, so the caller already finds it in
            // preferences.
            if (it != null) PreferenceHelper.setAdmobRandom(context, it)
            callback(it)
        }
    }

    fun getChannelList(context: Context, callback: (ChannelListResponse?) -> Unit) {
        val date = PreferenceHelper.getLastDataUpdateDateWithTime(context, AppConstants.TIME_CHANNEL_LIST)
        enqueue(api(context)?.getChannelListResponse(date), callback)
    }

    fun getChannelDetailResponse(context: Context, channelId: String, callback: (ChannelDetailResponse?) -> Unit) {
        // The screen counts the channel's audios from this answer, so it asks for all of them.
        enqueue(api(context)?.getChannelDetailResponse("", channelId), callback)
    }

    fun getHamdoNaatKhuwanList(
        context: Context, hamdNaatModel: HamdNaatModel, callback: (ArrayList<HamdoNaatKhuwanModel>?) -> Unit
    ) {
        enqueue(api(context)?.getHamdoNaatKhuwanList(hamdNaatModel.srNo), callback)
    }

    fun getHamdoNaatKhuwanAudioList(
        context: Context, hamdNaatModel: HamdNaatModel, khuwanModel: HamdoNaatKhuwanModel,
        callback: (ArrayList<AudioModel>?) -> Unit
    ) {
        enqueue(api(context)?.getHamdoNaatKhuwanAudioList(hamdNaatModel.srNo, khuwanModel.hamdONaatKhuwanID), callback)
    }

    fun getHamdoNaatLines(context: Context, srNo: String, callback: (LinesModel?) -> Unit) {
        // The server answers with a list; only its first element is passed on, or null when the
        // list is empty or the call failed.
        enqueue(api(context)?.getHamdoNaatLines(srNo)) { callback(it?.firstOrNull()) }
    }

    fun getNaatBooksResponse(context: Context, callback: (NaatBooksResponse?) -> Unit) {
        enqueue(api(context)?.getNaatBooks(), callback)
    }

    fun getManaqabAuthorsListResponse(context: Context, callback: (ManaqabAuthorListModel?) -> Unit) {
        enqueue(api(context)?.getManaqabAuthorsListResponse()) { response ->
            if (response != null) {
                // Each author is inserted or updated, and the update time is then stored in UTC;
                // both happen only when an answer came back.
                response.manaqabAuthorModels?.forEach { DBManager.insertOrUpdateManaqabAuthor(it) }
                PreferenceHelper.setLastDataUpdateDate(
                    context, AppConstants.MANAQAB_AUTHORS,
                    AppUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss", AppConstants.UTC)
                )
            }
            callback(response)
        }
    }

    /**
     * Saves the file at url where FileUtils looks for it. The callback gets (true, null) when it
     * is saved, (false, null) when the server has no such file, and (false, error) when the
     * download fails.
     */
    fun download(context: Context, url: String, callback: (Boolean, Throwable?) -> Unit): Call<ResponseBody>? {
        val call = api(context)?.downloadFileWithDynamicUrlSync(url)
        downloadCall = call
        if (call == null) {
            mainHandler.post { callback(false, null) }
            return null
        }
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val body = response.body()
                // The && order means the file is written only for a successful answer with a body.
                val saved = response.isSuccessful && body != null &&
                        FileUtils.writeResponseBodyToDisk(context, url, body)
                mainHandler.post { callback(saved, null) }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                mainHandler.post { callback(false, t) }
            }
        })
        // Returned so the caller can cancel this call as well.
        return call
    }

    fun cancelDownloadCall() {
        // Cancelling has no effect when there is no call; a cancelled call ends in onFailure, so
        // the callback gets false and the error.
        downloadCall?.cancel()
    }
}
