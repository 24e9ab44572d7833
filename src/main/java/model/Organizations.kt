package model

import kotlinx.serialization.Serializable

/** The organizations (taxi companies) a phone number's drivers work for. */
class Organizations private constructor() {

    /** One organization: the id the login is repeated with, its name and an optional description. */
    @Serializable
    data class Item(
        val id: String,
        val title: String,
        val description: String? = null,
    )
}
