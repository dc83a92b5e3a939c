package com.briberio.naatlibrary.utils

import android.os.AsyncTask
import java.net.InetSocketAddress
import java.net.Socket

class CheckOnlineAsyncTask(
    private var onResult: (Boolean) -> Unit)
    : AsyncTask<Void, Void, Boolean>() {


    /**
     * Opens a TCP connection to a public DNS server on port 53 and treats success as being online.
     * The 1500 ms timeout limits how long a failed check takes. The system property
     * naat.onlineProbe ("host:port"), where set, names another server to try.
     */
    override fun doInBackground(vararg params: Void?): Boolean {
        return try {
            val (host, port) = System.getProperty("naat.onlineProbe", "8.8.8.8:53").split(":")
            val sock = Socket()
            sock.use {
                sock.connect(InetSocketAddress(host, port.toInt()), 1500)
            }
            true
        } catch (e: Exception) {
            // Any failure counts as offline, including a timeout or a refused connection.
            false
        }
    }


    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
        // onPostExecute runs on the main thread, so the callback can update the UI directly.
        onResult.invoke(result)
    }

}
