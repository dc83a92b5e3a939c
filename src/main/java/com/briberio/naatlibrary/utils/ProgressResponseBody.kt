package com.briberio.naatlibrary.utils

import com.briberio.naatlibrary.entities.OnAttachmentDownloadListener
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

/**
 * Passes the body through and tells the listener the percent read so far; the percent is only
 * reported when the server sends a length.
 */
class ProgressResponseBody(
    private val responseBody: ResponseBody?,
    private val listener: OnAttachmentDownloadListener
) : ResponseBody() {
    private val bufferedSource: BufferedSource by lazy {
        // A null body fails here, at the first source() call, not at construction.
        object : ForwardingSource(responseBody!!.source()) {
            var totalRead = 0L
            override fun read(sink: Buffer, byteCount: Long): Long {
                val read = super.read(sink, byteCount)
                // -1 marks end of stream and is not counted.
                if (read != -1L) totalRead += read
                val length = contentLength()
                // 250 of 1000 bytes gives 25; the percent is sent on every read, so repeats are
                // normal.
                if (length > 0) listener.onAttachmentDownloadUpdate((totalRead * 100 / length).toInt())
                return read
            }
        }.buffer()
    }

    override fun contentType(): MediaType? = responseBody?.contentType()

    /**
     * -1 when the length is unknown or there is no body.
     */
    override fun contentLength(): Long = responseBody?.contentLength() ?: -1L

    override fun source(): BufferedSource = bufferedSource
}
