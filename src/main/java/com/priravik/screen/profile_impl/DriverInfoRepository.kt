package com.priravik.screen.profile_impl

import com.priravik.network.client.HttpClient
import com.priravik.remote.dto.ChangePhoneResponse
import com.priravik.remote.dto.profile.DriverProfileResponse
import com.priravik.remote.dto.profile.ProfileStatusResponse
import errors.ServerException
import json.JsonProvider

/**
 * The server's side of the profile screen and the screens it opens: the profile (DriverProfile),
 * a phone changed with the code sent to it (ChangePhone, ConfirmPhone), the e-mail, the profile
 * confirmed, the taxpayer number, the car, the rating's details. A refusal is thrown as
 * ServerException with the server's message; otherwise its message is returned.
 */
class DriverInfoRepository(private val httpClient: HttpClient) {

    private suspend fun status(action: String, vararg params: Pair<String, Any?>): ProfileStatusResponse {
        val reply = JsonProvider.json().decodeFromString<ProfileStatusResponse>(httpClient.body(action, *params))
        if (!reply.success)
            throw ServerException(reply.message)
        return reply
    }

    suspend fun profile(): DriverProfileResponse {
        val reply = JsonProvider.json().decodeFromString<DriverProfileResponse>(httpClient.body("DriverProfile"))
        if (!reply.success)
            throw ServerException(reply.message)
        return reply
    }

    /** The code's token (longCode) and the server's message; no longCode: the server refused, its message says why. */
    suspend fun changePhone(type: String?, phone: String): ChangePhoneResponse =
        JsonProvider.json().decodeFromString<ChangePhoneResponse>(httpClient.body("ChangePhone", "type" to type, "phone" to phone))

    suspend fun confirmPhone(code: String, longCode: String?) = status("ConfirmPhone", "code" to code, "longCode" to longCode).message.orEmpty()

    suspend fun changeEmail(email: String) = status("ChangeEmail", "email" to email).message.orEmpty()

    suspend fun confirmProfile() = status("ConfirmProfile").message.orEmpty()

    suspend fun changeInn(inn: String) = status("ChangeInn", "inn" to inn).message.orEmpty()

    suspend fun cars() = status("ProfileCars").items

    suspend fun setCar(id: String) = status("ProfileCarSet", "id" to id).message.orEmpty()

    suspend fun rating() = status("ProfileRating").message.orEmpty()
}
