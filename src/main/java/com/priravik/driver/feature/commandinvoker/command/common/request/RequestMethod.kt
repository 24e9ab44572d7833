/*
 * Request method variants. Get carries nothing, and Post carries the headers sent with the body.
 */
package com.priravik.driver.feature.commandinvoker.command.common.request

import mime.MimeType

sealed class RequestMethod {
    object Get: RequestMethod()
    data class Post(val headers: Map<String, String>): RequestMethod() {
        companion object {
            @JvmStatic
            @JvmOverloads
            fun createBy(bytes: ByteArray, mimeType: MimeType = MimeType.Default): Post {
                // Only headers are built here. The bytes themselves reach the request separately
                // through requestBody.
                val headers = mutableMapOf<String, String>()
                    .apply {
                        put("Content-Type", mimeType.value())
                        // The length is the byte count as text, so 512 bytes gives "512".
                        put("Content-Length", bytes.size.toString())
                    }
                return Post(headers)
            }
        }
    }
}
