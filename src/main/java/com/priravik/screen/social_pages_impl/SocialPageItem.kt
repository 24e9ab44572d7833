package com.priravik.screen.social_pages_impl

/** A row of the social pages list: a group's header or a page; ids are unique across both. */
sealed class SocialPageItem {
    abstract val id: String

    data class Header(override val id: String, val title: String) : SocialPageItem()

    data class Page(override val id: String, val page: SocialPage) : SocialPageItem()
}

/** A page: its title, icon and link. */
data class SocialPage(val title: String, val iconUrl: String, val link: Link) {
    /** external: started as it is (an app or the browser), else opened inside the app */
    data class Link(val url: String, val external: Boolean)
}

/** A link started as it is; opensApp when it names an app rather than a web page. */
data class ExternalLink(val target: String, val opensApp: Boolean)
