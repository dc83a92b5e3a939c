/*
 * Callbacks for an attachment download: success, error, completion, and progress updates as a
 * percent.
 */
package com.briberio.naatlibrary.entities

interface OnAttachmentDownloadListener {
        fun onAttachmentDownloadedSuccess()
        fun onAttachmentDownloadedError()
        fun onAttachmentDownloadedFinished()
        fun onAttachmentDownloadUpdate(percent: Int)
}
