package com.briberio.naatlibrary.utils

import android.content.ContentResolver
import android.net.Uri
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileLogger {
    private const val TAG = "FileLogger"

    private const val LOG_FILE_NAME = "NaatLibrary.txt"

    var uri : Uri? = null

    var contentResolve: ContentResolver? = null

    // Buffered messages kept until the log file can be written
    var messageStr = ""

    fun log(message: String) {
        val logMessage = "${getCurrentDateTime()} - $message\n"
        writeToFile(logMessage)
    }

    private fun getCurrentDateTime(): String {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe.
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
        val currentTime = Date()
        return sdf.format(currentTime)
    }

    private fun writeToFile(message: String) {
        val fileUri = uri
        val resolver = contentResolve
        if (fileUri != null && resolver != null) {
            // The stream is opened again on every write in append mode ("wa"), so earlier messages
            // stay in the file. If openOutputStream returns null, the message is dropped without
            // being buffered.
            resolver.openOutputStream(fileUri, "wa")?.use { outputStream ->
                try {
                    if (messageStr.isNotEmpty()) {
                        // The buffered text and the current message are written together, then the
                        // buffer is cleared. The buffer is only cleared after a successful write,
                        // so a failed write keeps it for the next try.
                        messageStr += "\n$message"
                        outputStream.write(messageStr.toByteArray())
                        messageStr = ""
                    } else {
                        outputStream.write(message.toByteArray())
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to write to log file", e)
                    e.printStackTrace()
                }
            }
        } else {
            messageStr += "\n$message"
        }
    } // end fun

}
