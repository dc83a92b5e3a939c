/*
 * Downloads eight numbered JSON slots for a first-time user, keeps each response in an eight-entry
 * list, writes the slots to the database one at a time, and finishes with an audio update.
 * get7JsonFiles starts a one-minute timer and requests every slot not yet marked saved. Responses
 * land in responseDataArrayList and start or join the save chain saveFiles → saveDataToDatabase →
 * saveState → saveNextFile. Per-slot saved flags in responseDataSavedState are also written to
 * preferences, so a later run fetches only what is missing. Once seven flags are set,
 * saveAndUpdateAudioStatus fills slot 8, and the outcome reaches mainCallback as one of the status
 * strings. init must run before any other call, and most steps stop as soon as timerJob is null.
 */
package com.briberio.naatlibrary.services

import android.content.Context
import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.utils.AppUtils
import com.briberio.naatlibrary.utils.AppUtils.debugPrintln
import java.util.Collections
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object JsonListManager {


    /**
     * Status strings passed to mainCallback; responseToCallerClass compares incoming messages
     * against these exact values.
     */
    val JSON_FILES_ARE_SAVED = "Saved"
    val DATABASE_ERROR = "DB Error"
    val NETWORK_ERROR = "Network_Error"
    val NO_INTERNET = "No Internet"
    /**
     * Preference keys read and written by isNewUserOrOldUser, which also returns these same
     * strings.
     */
    val OLD_USER = "OldUser"
    val NEW_USER = "NewUser"
    /**
     * Set once in init from isNewUser; get7JsonFiles downloads only when it is true.
     */
    var isNewUsr: Boolean = false


    /**
     * Holds only the most recent database job; each saveDataToDatabase call replaces it.
     */
    private var jobDB: Job? = null

    /**
     * Database saves run here, so their callbacks arrive on IO threads and not on the caller's
     * thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Set in init; a method that checks connectivity or preferences before init has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context



    /**
     * Jab 1st time user app open karega to is variable ko true kar diya jayega.
     *
     */
    var isUpdatingAudio: Boolean = false


    /**
     * The eight placeholder flags are replaced right away by the stored state. isDataSaved is set
     * to true only when all eight stored flags are true, and isNewUser may already have set it.
     */
    fun init(context: Context) {
        this.mContext = context
        isNewUsr = isNewUser()
        var i = 0
        while (i < 8) {
            responseDataSavedState.add(false)
            i++
        }
        responseDataSavedState = AppUtils.getResponseSavedState(context)
        debugPrintln("Hamdonaat responseDataSavedState: " + responseDataSavedState)
        debugPrintln("responseCount : " + responseCount)
        val savedCount = responseDataSavedState.count { it == true }
        if (savedCount == 8) {
            isDataSaved = true
            debugPrintln("Hamdonaat in init isDataSaved : " + isDataSaved)
        }
    }


    /**
     * Non-null while a download run is active; retryRequest, saveFiles, saveNextFile,
     * save1stRequestData and allDataIsSaved all return early once it is null.
     */
    var timerJob: Job? = null

    /**
     * Gives a run one minute. When the delay ends, the run reports Saved if isDataSaved was set by
     * then and Network_Error otherwise, and that report also clears the timer.
     */
    fun startTimer() {
        timerJob = GlobalScope.launch {
            delay(1.minutes)
            if (isDataSaved) responseToCallerClass(JSON_FILES_ARE_SAVED)
            else responseToCallerClass(NETWORK_ERROR)
            stopTimer()
        }
    }

    fun stopTimer() {
        timerJob?.cancel()
        timerJob = null
    }

    /**
     * Each of the four known statuses stops the timer before it reaches mainCallback, so the first
     * report ends the run; any other string is dropped. While the device is online, a report with
     * no running timer is ignored, but NO_INTERNET still gets through when offline.
     */
    internal fun responseToCallerClass(msg: String) {
        if (timerJob == null && AppUtils.isInternetAvailable(mContext)) return // If timerJob null hogi to bahar se call nahi hogi isliye isko ignore karega.
        if (msg == NO_INTERNET) {
            stopTimer()
            mainCallback(msg)
        } else if (msg == JSON_FILES_ARE_SAVED) {
            stopTimer()
            mainCallback(msg)
        } else if (msg == NETWORK_ERROR) {
            stopTimer()
            mainCallback(msg)
        } else if (msg == DATABASE_ERROR) {
            stopTimer()
            mainCallback(DATABASE_ERROR)
        }
    }


    /**
     * One entry per slot, at index slot number minus one. Slots 2 to 7 are set back to null when
     * their save starts, while slot 1 stays in place for the audio step.
     */
    private var responseDataArrayList = ArrayList<NewNaatApiResponse?>(Collections.nCopies(8, null))

    /**
     * Reads isNewUserOrOldUser and sets isDataSaved to the opposite: false for a new user, true
     * for an old one.
     */
    fun isNewUser(): Boolean {
        debugPrintln("isNewUserOrOldUser() : " + isNewUserOrOldUser())
        if (isNewUserOrOldUser() == NEW_USER) {
            return true.also { isDataSaved = false }
        } else {
            isDataSaved = true
            return false
        }
    }

    fun isNeedToCall7JsonFiles(): Boolean {
        return isDataSaved.not()
    }

    /**
     * Must be assigned before get7JsonFiles or any status report, since it is lateinit and is
     * called without a check.
     */
    lateinit var mainCallback: (callBack: String) -> Unit


    /**
     * When set, a first-slot response only invokes it with true and is not saved.
     */
    var callback: ((response: Boolean) -> Unit)? = null

    /**
     * Counts both successes and failures, so retries push it past the number of slots; it is reset
     * only when a run starts.
     */
    var responseCount = 0

    /**
     * One flag per slot at index slot minus one; the audio step counts as slot 8.
     */
    var responseDataSavedState = CustomBooleanList()

    /**
     * Gates the save chain. saveNextFile moves on only while this is true, and responses for slots
     * 2 to 7 are saved on arrival only then.
     */
    var canSaveNow: Boolean = false

    /**
     * isSaved tells whether slot 1 is already stored, which means this fetch only serves the audio
     * step. With seven flags set, the fetch goes straight to the audio step. Otherwise it saves
     * slot 1, and that starts the chain even while canSaveNow is false.
     */
    private fun getJson1stListData(fileName: String, isSaved: Boolean) {
        JsonListFromServer().fetchJson1stListData(fileName, { response ->
            responseCount += 1
            debugPrintln("getJson1stListData : " + response.audioList)
            responseDataArrayList[fileName.toInt() - 1] = response
            if (callback != null) {
                callback?.invoke(true)
            } else {
                if (isSaved) {
                    val savedCount = responseDataSavedState.count { it == true }
                    if (savedCount == 7) {
                        allDataIsSaved("1")
                        return@fetchJson1stListData
                    }
                }
                saveFiles(fileName.toInt())
            }
        }, { error ->
            debugPrintln("Error: in fileName " + fileName + " is :" + error.stackTraceToString())
            // A failed request counts as a response and is requested again at once through
            // retryRequest.
            responseCount += 1
            retryRequest(fileName, isSaved)
        })
    }

    /**
     * Handles slots 2 to 7. Only naatList is kept, in a fresh response object, and the response is
     * saved on arrival only when canSaveNow is set.
     */
    private fun getJsonData(fileName: String) {
        JsonListFromServer().fetchJsonListData(fileName, { response ->
            responseCount += 1
            val naatRes = NewNaatApiResponse(ArrayList(), ArrayList())
            naatRes.naatList = response.naatList
            responseDataArrayList[fileName.toInt() - 1] = naatRes
            if (canSaveNow) {
                saveFiles(fileName.toInt())
            }
        }, { error ->
            debugPrintln("Error: in fileName " + fileName + " is :" + error.stackTraceToString())
            responseCount += 1
            retryRequest(fileName, false)
        })
    }

    /**
     * Retries repeat with no delay and no limit until the timer is gone. When offline, nothing is
     * requested, and the timer later reports the run.
     */
    internal fun retryRequest(fileName: String, isSaved: Boolean) {
        if (timerJob == null) return
        debugPrintln("retryRequest with fileName : " + fileName)
        val isOnline = AppUtils.isInternetAvailable(mContext)
        if (isOnline) {
            if (fileName == "1") getJson1stListData(fileName, isSaved)
            else getJsonData(fileName)
        }
    }

    /**
     * Example: stored flags true, true, then six false request slots 3 to 7 through getJsonData,
     * plus file 1 with isSaved true for slot 8. When slots 1 and 8 are both unsaved, file 1 is
     * requested twice.
     */
    fun get7JsonFiles() {
        val isOnline = AppUtils.isInternetAvailable(mContext)
        if (!isOnline) {
            responseToCallerClass(NO_INTERNET)
        } else {
            // The timerJob check stops a second call from starting a parallel run.
            if (isNewUsr && timerJob == null) {
                debugPrintln("Hamdonaat responseDataArrayList: " + responseDataArrayList)
                startTimer()
                responseCount = 0
                var i = 1
                while (i < 9) {
                    if (responseDataSavedState[i - 1] == false) {
                        when (i) {
                            8 -> {
                                if (responseDataSavedState[0] == true) {
                                    getJson1stListData("1", true)
                                } else {
                                    getJson1stListData("1", false)
                                }
                            }
                            1 -> {
                                getJson1stListData(i.toString(), false)
                            }
                            else -> {
                                getJsonData(i.toString())
                            }

                        }
                    }
                    i++
                }
            } else if (!isNewUsr) {
                // An old user's data is already in place.
                mainCallback(JSON_FILES_ARE_SAVED)
            }
            // A download that is already running reports through mainCallback when it ends.
        }

    }

    /**
     * Set from the user check in init and isNewUserOrOldUser, and set to true after the audio step
     * succeeds.
     */
    private var isDataSaved: Boolean = false

    /**
     * The first 300 naats of slot 1 are dropped on the stored response object itself before
     * saving, so the entry kept in the list is shortened too.
     */
    fun save1stRequestData() {
        if (timerJob == null) return
        if (responseDataArrayList[0] != null) {
            saveDataToDatabase(dropAlreadyExisting300Naats(responseDataArrayList[0] as NewNaatApiResponse), "1") {
                saveState("1", isSaved = it)
            }
        }
    }

    /**
     * Marks the slot as saved in memory and in preferences, then checks whether the audio step can
     * start, then moves the chain on to the next slot. A failure is reported, but the chain still
     * continues. Saves finish on several IO threads, so one slot is marked and counted at a time.
     */
    @Synchronized
    internal fun saveState(fileName: String, isSaved: Boolean) {
        if (isSaved) {

            // Slot numbers 1 to 8 map to indices 0 to 7.
            responseDataSavedState[fileName.toInt() - 1] = true
            AppUtils.saveResponseSavedState(mContext, true, fileName)
        } else {
            debugPrintln("DATABASE_ERROR : for filename" + fileName)
            // This stops the timer, so the allDataIsSaved and saveNextFile calls below return at
            // their timerJob checks and the chain ends.
            responseToCallerClass(DATABASE_ERROR)
        }
        allDataIsSaved(fileName) // Har 1st, 2nd, 3rd... 8th category saved State ko check karega
        saveNextFile(fileName.toInt()) // Har 1st, 2nd, 3rd... 8th ko next file ko save karne ke liye category dega.
    }


    /**
     * Resumes saving. It does nothing when data is already saved, when no response has arrived, or
     * when all eight flags are set. Otherwise it turns canSaveNow on and walks the chain from slot
     * 1.
     */
    fun saveJsonFileIfAny() {
        debugPrintln("saveJsonFileIfAny....")
        val savedCount = responseDataSavedState.count { it == true }
        if (!AppUtils.isInternetAvailable(mContext)) {
            responseToCallerClass(NO_INTERNET)
        } else if (isDataSaved) {
        } else if (responseDataArrayList.filterNotNull().size < 1) {
        } else if (savedCount >= 8) {
        } else {
            canSaveNow = true
            saveFiles(1)

        }

    }


    /**
     * Saves proceed strictly in slot order. Each save continues with the next slot from its
     * callback. Slots that are missing or already saved are skipped straight to the next one. A
     * slot's response is taken out of the list when its save starts, so a chain that a later file
     * starts skips it instead of saving it twice.
     */
    @Synchronized
    internal fun saveFiles(index: Int) {
        if (timerJob == null) return
        debugPrintln("saveFiles with index : " + index)
        val idx = index
        // Example: with slot 1 already saved, saveFiles(1) skips to saveNextFile(1), which calls
        // saveFiles(2) when canSaveNow is set.
        if ((responseDataArrayList.isEmpty() || responseDataArrayList[idx - 1] == null || responseDataSavedState[idx - 1] == true || idx > 8)) {
            saveNextFile(idx)
            return
        }

        // Slot 8 has no save of its own; allDataIsSaved starts the audio step once seven flags are
        // set.
        if (idx == 1) {
            save1stRequestData()
        } else if (idx == 8) {
            /* We will handle this part in updateAudioStatus() method */
            allDataIsSaved("8")
        } else {
            val response = responseDataArrayList[idx - 1]
            responseDataArrayList[idx - 1] = null
            saveDataToDatabase(response, idx.toString()) {
                saveState(idx.toString(), it)
            }
        }
    }

    /**
     * The chain stops after slot 8, or while canSaveNow is false.
     */
    private fun saveNextFile(index: Int) {
        if (timerJob == null) return
        val idx = index + 1 // idx ko convert karke i+1 kar rahe hai
        if (idx <= 8 && canSaveNow) {
            saveFiles(idx)
        }
    }

    /**
     * A null payload fails at once on the calling thread. Otherwise the result arrives later from
     * an IO coroutine, and any exception from the insert becomes false.
     */
    private fun saveDataToDatabase(naatData: NewNaatApiResponse?, fileName: String, callback: (Boolean) -> Unit) {
        debugPrintln("Hamdonaat saveDataToDatabase. fileName : " + fileName)
        if (naatData != null) {
            debugPrintln("Hamdonaat data is received and now going to save in database. fileName : " + fileName)
            jobDB = scope.launch {
                try {
                    DBManager.insert1stTimeData(naatData)
                    withContext(Dispatchers.IO) {
                        callback(true)
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.IO) {
                        debugPrintln("Hamdonaat there is an error to save all naat data to datebase 1st time.$e")
                        callback(false)
                    }
                }
            }
        } else {
            callback(false)
        }


    }


    /**
     * Runs on the caller's thread. For each audio entry that is not deleted and matches a naat by
     * naat_id, its formatted_update is copied onto the first match and written back. An empty list
     * counts as failure, and an exception stops the loop and reports false.
     */
    private fun updateAudioStatus(audioData: ArrayList<Audio>, cBack: (Boolean) -> Unit) {
        debugPrintln("updateAudioStatus...")
        if (audioData.isNotEmpty()) {
            try {
                debugPrintln("audioData.size :" + audioData.size)
                debugPrintln("audioData :" + audioData)
                audioData.forEach {
                    debugPrintln("item :" + it)
                    val naatModels = DBManager.getHamdONaatBySrNo(it.naat_id, "KALAM_LIST")
                    if (it.is_deleted != 1 && naatModels.isNotEmpty()) {
                        debugPrintln("naatModels : " + naatModels)
                        debugPrintln("naatModels[0] : " + naatModels[0])
                        naatModels[0].hamdONaatKhuwanListUpdatedAt = it.formatted_update
                        DBManager.updateHamdoNaat(naatModels[0])
                    }
                }
                cBack(true)
            } catch (e: Exception) {
                cBack(false)
                debugPrintln("Error to save or update audio status in 1st time data saving. $e")
            }
        } else {
            cBack(false)
        }

    }


    /**
     * A call that arrives while an update is running, or that finds an empty audio list, becomes a
     * new fetch of file 1 with isSaved true. That fetch comes back here once seven flags are set.
     */
    fun saveAndUpdateAudioStatus() {
        if (isUpdatingAudio) {
            isUpdatingAudio = false
            retryRequest("1", true)
            return
        }
        if (responseDataArrayList[0]?.audioList.isNullOrEmpty()) {
            isUpdatingAudio = false
            retryRequest("1", true)
            return
        }

        isUpdatingAudio = true
        debugPrintln("responseDataArrayList[0]?.audioList : " + responseDataArrayList[0]?.audioList)



        responseDataArrayList[0]?.audioList?.let {
            updateAudioStatus(it) {
                if (it) {
                    isDataSaved = true
                    AppUtils.saveKalamKeyToPreferences(mContext, value = true, null)
                    // Slot 8 is marked before the Saved report because that report stops the
                    // timer, and saveState's follow-up calls need the timer running. With eight
                    // flags set, allDataIsSaved no longer restarts this step.
                    saveState("8", it)
                    responseToCallerClass(JSON_FILES_ARE_SAVED)
                } else {
                    isDataSaved = false
                    responseToCallerClass(DATABASE_ERROR)
                }
                // Both flags are reset whatever the outcome, so a later saveJsonFileIfAny can
                // restart the chain.
                isUpdatingAudio = false
                canSaveNow = false
            }
        }
    }


    /**
     * Example: a list of 350 naats keeps the last 50, and a list of 300 or fewer becomes empty.
     * The same object is returned.
     */
    private fun dropAlreadyExisting300Naats(naatData: NewNaatApiResponse): NewNaatApiResponse? {
        if (!naatData.naatList.isEmpty()) {

            naatData.naatList = ArrayList(naatData.naatList.drop(300))
        }
        return naatData
    }


    /**
     * Seven set flags start the audio step. The return value is whatever isDataSaved holds at that
     * moment.
     */
    internal fun allDataIsSaved(fileName: String): Boolean {
        if (timerJob == null) return isDataSaved
        debugPrintln("allDataIsSaved ...")
        val savedCount = responseDataSavedState.count { it == true }
        if (savedCount == 7) {
            debugPrintln("Hamdonaat in allDataIsSaved isDataSaved : " + isDataSaved)
            saveAndUpdateAudioStatus()
        }
        return isDataSaved
    }

    /**
     * Stored preference flags decide first. Without them the database row count decides, and the
     * answer is saved so later calls skip the count. Example: 301 rows gives OLD_USER, and 300
     * gives NEW_USER.
     */
    fun isNewUserOrOldUser(): String {
        return if (AppUtils.getKalamKeyFromPreferences(mContext, NEW_USER)) {
            NEW_USER
        } else if (AppUtils.getKalamKeyFromPreferences(mContext, OLD_USER)) {
            OLD_USER
        } else {
            val count = DBManager.getTotalNaatRowCount()
            debugPrintln("Hamdonaat Total row count: $count")
            if (count > 300) {
                AppUtils.saveKalamKeyToPreferences(mContext, value = true, OLD_USER)
                isDataSaved = true
                return OLD_USER
            } else {
                AppUtils.saveKalamKeyToPreferences(mContext, value = true, NEW_USER)
                isDataSaved = false
                return NEW_USER
            }
        }
    }
}
