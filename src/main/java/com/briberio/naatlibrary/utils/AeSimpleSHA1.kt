package com.briberio.naatlibrary.utils

import java.security.MessageDigest

object AeSimpleSHA1 {
    /**
     * The lower-case hex SHA-1 of the text's UTF-8 bytes.
     */
    fun SHA1(text: String): String =
        MessageDigest.getInstance("SHA-1").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
