/*
 * Runs the kalam list download on a background thread and reports the outcome through apiCalled. A
 * non-null response goes to DBInsertionsExecutor together with apiCalled, while a null response
 * reports false directly. The admob request is made on the same thread once callKalamList returns.
 */
package com.briberio.naatlibrary.services

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.briberio.naatlibrary.network.ApiController
import com.briberio.naatlibrary.utils.AppUtils
import java.util.concurrent.Executors

class KalamListAPIExecutor(var context: Context, var apiCalled: (Boolean) -> Unit) {

    /**
     * When this is set to true before the response arrives, the response is dropped and apiCalled
     * is never invoked for it.
     */
    var cancelResponse = false

    /**
     * Each call creates a new single-thread executor, shut down once its one task has run.
     */
    fun execute() {
        val service = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())
        service.execute {
            callKalamList()
            getAdmobRandom()
            handler.post {}
        }
        service.shutdown()
    }

    private fun callKalamList() {
        ApiController.getKalamList(context) { response ->
            if (!cancelResponse) {
                if (response != null) {
                    AppUtils.debugPrintln("Hamdonaat callKalamList data is received and now going to save in database.")
                    DBInsertionsExecutor(context, response, apiCalled).executeInsertions()
                } else {
                    apiCalled(false)
                }
            }
        }
    }

    private fun getAdmobRandom() {
        ApiController.getAdmobRandom(context) {}
    }
}
