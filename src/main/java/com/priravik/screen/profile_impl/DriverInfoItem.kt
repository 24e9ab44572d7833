package com.priravik.screen.profile_impl

import com.priravik.remote.dto.SimpleListItem

/** A row of the profile screen: the photo, a detail (a value of the profile), or a text (an action). */
sealed class DriverInfoItem {
    abstract val listItem: SimpleListItem
    val id: String get() = listItem.type ?: listItem.title.orEmpty()

    data class Photo(override val listItem: SimpleListItem) : DriverInfoItem()
    data class Detail(override val listItem: SimpleListItem) : DriverInfoItem()
    data class Text(override val listItem: SimpleListItem) : DriverInfoItem()
}
