package com.briberio.naatlibrary.utils

import android.content.Context
import android.content.ContextWrapper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import okhttp3.ResponseBody

public object   FileUtils {
    val TAG = "FILES_RESPONSE"

    /**
     * Return absolute path where file stored inside app's root directory, that is private for every
     * application and cannot be accessed from other applications
     * @param context - Context
     * @return File path where file is saved
     */
    fun getRootPath(context: Context): File {
        val cw = ContextWrapper(context)
        return cw.getDir("audioDir", Context.MODE_PRIVATE)
    }

    /**
     * Streams the body into the private audio directory under a SHA-1 based name; returns true
     * only if every byte was copied and flushed, false on any IOException (a partial file is
     * deleted, so it is not later taken for a finished download).
     */
    fun writeResponseBodyToDisk(context: Context, fileURL: String, body: ResponseBody): Boolean {
        try {
            val rootPath = getRootPath(context)
            val fileName = getHashedFileName(fileURL, ".mp3")

            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                var read: Int

                val fileReader = ByteArray(1024)

                inputStream = body.byteStream()
                // Opening the output stream creates or truncates the file, so a second download of
                // the same URL overwrites the earlier copy.
                outputStream = FileOutputStream(rootPath.toString() + "/" + fileName)

                // A read of -1 marks end of stream; only the first `read` bytes of the 1024-byte
                // buffer are valid on each pass.
                read = inputStream.read(fileReader)
                while (read != -1) {
                    outputStream.write(fileReader, 0, read)
                    read = inputStream.read(fileReader)
                }

                outputStream.flush()

                outputStream.close()
                inputStream.close()

                return true
            } catch (e: IOException) {
                File(rootPath, fileName).delete()
                return false
            } finally {
                // Closes both streams again if an exception skipped the normal close.
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: IOException) {
            return false
        }
    }

    /**
     * The same URL always maps to the same file name, e.g. SHA1(url) + ".mp3", which is how
     * download, delete and exists checks find one file.
     */
    fun getHashedFileName(url: String, fileExtension: String): String {
        return AeSimpleSHA1.SHA1(url) + fileExtension
    }



    /**
     * Does nothing when no file exists for this URL.
     */
    fun deleteFile(context: Context, pathURL: String){
        val rootPath = getRootPath(context)
        val fileName = getHashedFileName(pathURL,".mp3")
        val pathWhereFileStored = File(rootPath, fileName)

        if (pathWhereFileStored.exists()) {
            pathWhereFileStored.delete()
        }
    }

    fun isFileURLExists(context: Context, url: String): Boolean {
        val rootPath = getRootPath(context)
        val fileName = getHashedFileName(url, ".mp3")
        val pathWhereFileStored = File(rootPath, fileName)

       return pathWhereFileStored.exists()


    }


}
