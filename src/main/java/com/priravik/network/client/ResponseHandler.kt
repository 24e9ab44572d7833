package com.priravik.network.client

import com.priravik.remote.dto.ApiResponse

/**
 * What the client does with the common part of a decoded reply (ApiResponse: success, message,
 * redirect, dialog) and its headers. The commands that hand it on read their own answer; nothing
 * of the common part is acted on here: the stand-in sends no redirects or dialogs with them.
 */
class ResponseHandler {

    fun handle(response: ApiResponse, headers: Map<String, List<String>>) {}
}
