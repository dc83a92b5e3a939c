/*
 * Applies a server response to the local database on a single background thread, then reports
 * through a callback. executeInsertions first merges each received entry with its stored row and
 * writes it back. It then walks the audio update records, deleting audio rows and files for
 * removed ones or refreshing the stored timestamps otherwise. Last, it saves the current UTC time
 * as the last update date for "KALAM_LIST". Failures inside the audio loop are logged per record,
 * so the remaining records still run.
 */
package com.briberio.naatlibrary.services

import android.content.Context
import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.entities.AudioModel
import com.briberio.naatlibrary.entities.HamdNaatModel
import com.briberio.naatlibrary.entities.HamdoNaatKhuwanModel
import com.briberio.naatlibrary.entities.HamdoNaatResponse
import com.briberio.naatlibrary.utils.AppConstants
import com.briberio.naatlibrary.utils.AppUtils
import com.briberio.naatlibrary.utils.FileUtils
import com.briberio.naatlibrary.utils.PreferenceHelper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class DBInsertionsExecutor(private val context: Context, mData: HamdoNaatResponse?, var apiCalled: (Boolean) -> Unit) {
    /**
     * A single-thread executor runs queued executeInsertions calls one after another, never at the
     * same time.
     */
    var executor: ExecutorService = Executors.newSingleThreadExecutor()
    var mData: HamdoNaatResponse? = null

    init {
        this.mData = mData
    }

    fun executeInsertions() {
        executor.execute {
            if (mData != null) {
                AppUtils.debugPrintln("Hamdonaat data received from server.${mData?.hamdoNaatList?.size}")
                // This loop has no try block, so an exception here ends the task before the
                // callback runs.
                for (hamdoNaatModel in mData!!.hamdoNaatList) {
                    val naatModels: List<HamdNaatModel> = DBManager.getHamdONaatBySrNo(hamdoNaatModel.srNo, "KALAM_LIST")
                    if (naatModels.size > 0) {
                        // Keeps the stored bookmark and khuwan-list timestamp, so the server copy
                        // does not overwrite these local values.
                        hamdoNaatModel.hamdONaatKhuwanListUpdatedAt = naatModels[0].hamdONaatKhuwanListUpdatedAt
                        hamdoNaatModel.isBookmark = naatModels[0].isBookmark
                    }
                    // The flag tells DBManager whether a stored row already existed for this srNo.
                    DBManager.insertOrUpdateHamdoNaat(hamdoNaatModel, naatModels.size > 0)
                }
                for (audioDataUpdateModel in mData!!.audioDataUpdateList) {
                    try {
                        val naatModels: List<HamdNaatModel> = DBManager.getHamdONaatBySrNo(
                            audioDataUpdateModel.naat_id,
                            "KALAM_LIST"
                        )
                        // The deletion flag is compared as the string "1"; any other value takes
                        // the update path.
                        if ((audioDataUpdateModel.is_deleted == "1")) {
                            // The audios are read before the rows are deleted so that their
                            // audio_url paths are still known for removing the files.
                            val chAudios: List<AudioModel> = DBManager.getHamdONaatKhuwanAudios(
                                audioDataUpdateModel.naat_khawa_id, audioDataUpdateModel.naat_id
                            )
                            DBManager.deleteHamdONaatKhuwanAudio(
                                audioDataUpdateModel.naat_khawa_id,
                                audioDataUpdateModel.naat_id
                            )
                            for (audioModel in chAudios) {
                                FileUtils.deleteFile(context, audioModel.audio_url)
                            }
                            try {
                                // Checks whether any audio is left for this naat at all, across
                                // every khuwan.
                                val remainingAudios: List<AudioModel>? = DBManager.getHamdONaatKhuwanAudios(audioDataUpdateModel.naat_id)
                                if (remainingAudios == null || remainingAudios.size == 0) {
                                    val hamdoNaatModels: List<HamdNaatModel> = DBManager.getHamdONaatBySrNo(
                                        audioDataUpdateModel.naat_id,
                                        "KALAM_LIST"
                                    )
                                    if (hamdoNaatModels.size > 0) {
                                        // With no audio left, the naat's khuwan-list timestamp is
                                        // blanked.
                                        hamdoNaatModels[0].hamdONaatKhuwanListUpdatedAt = ""
                                        DBManager.updateHamdoNaat(hamdoNaatModels[0])
                                    }
                                }
                            } catch (e: Exception) {
                                AppUtils.debugPrintln("Hamdonaat chAudios Exception $e")
                            }
                        } else if (naatModels.size > 0) {
                            // For a non-deleted record, the naat takes the record's updated_at,
                            // but only when a stored naat exists.
                            naatModels[0].hamdONaatKhuwanListUpdatedAt = audioDataUpdateModel.updated_at
                            DBManager.updateHamdoNaat(naatModels[0])
                        }
                    } catch (e: Exception) {
                        AppUtils.debugPrintln("Hamdonaat naatModels Exception $e")
                    }
                    // This runs in its own try block, so the khuwan update is still tried when the
                    // naat step above failed. get(0) throws on an empty result, and that is caught
                    // and logged.
                    try {
                        val hamdoNaatKhuwan: HamdoNaatKhuwanModel =
                            DBManager.getNaatKhuwans(
                                audioDataUpdateModel.naat_id,
                                audioDataUpdateModel.naat_khawa_id
                            )
                                .get(0)
                        hamdoNaatKhuwan.updated_at = audioDataUpdateModel.updated_at
                        DBManager.updateNaatKhuwans(hamdoNaatKhuwan, audioDataUpdateModel.naat_id)
                    } catch (e: Exception) {
                        AppUtils.debugPrintln("Hamdonaat hamdoNaatKhuwan Exception $e")
                    }
                }
                // The timestamp is taken only after every record has been processed, so a run that
                // stops part-way does not advance it.
                val cDate = AppUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss", AppConstants.UTC)
                PreferenceHelper.setLastDataUpdateDate(context, "KALAM_LIST", cDate)
                AppUtils.debugPrintln("Hamdonaat cDate to set  $cDate")
            } else {
                AppUtils.debugPrintln("Hamdonaat data is null from server.")
            }
            AppUtils.debugPrintln("Hamdonaat apiCalled.invoke...")
            // Runs on the executor thread, not the caller's, and passes true only when response
            // data was present.
            apiCalled.invoke(mData != null)
            onPostExecute(null)
        }
    }

    private fun onPostExecute(string: String?) {

    }

    companion object
}
