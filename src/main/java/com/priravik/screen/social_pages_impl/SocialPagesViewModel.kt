/*
 * Loads the social page groups once, when the view model is created, and flattens them into one
 * list of headers and pages. isLoading stays true until that load ends either way; a failure goes
 * to errors and leaves the list empty. A tapped page goes to pageToOpen to open inside the app,
 * or, when the server marks it external, to linkToOpen.
 */
package com.priravik.screen.social_pages_impl

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import socialpages.SocialPagesRepository

/**
 * The social pages: the groups and their pages from the server; a tapped page opens inside the app
 * (pageToOpen), or, when the server marks it external, is started as it is (linkToOpen).
 */
class SocialPagesViewModel(private val repository: SocialPagesRepository) : ViewModel() {

    private val _pages = MutableLiveData<List<SocialPageItem>>(emptyList())
    val pages: LiveData<List<SocialPageItem>> = _pages

    private val _isLoading = MutableLiveData(true)
    val isLoading: LiveData<Boolean> = _isLoading

    val pageToOpen = SingleLiveEvent<SocialPageItem.Page>()
    val linkToOpen = SingleLiveEvent<ExternalLink>()
    val errors = SingleLiveEvent<Throwable>()

    init {
        viewModelScope.launch {
            try {
                val items = ArrayList<SocialPageItem>()
                for ((index, group) in repository.pages().withIndex()) {
                    // A group with an empty title gets no header; its pages still follow.
                    if (group.title.isNotEmpty())
                        // Header ids come from the group's position and page ids from the server's
                        // id; the prefixes keep the two apart, so group 0 is "group0" and page 7
                        // is "page7".
                        items.add(SocialPageItem.Header("group$index", group.title))
                    for (page in group.pages)
                        // Only external == 1 marks a link external; any other value opens it
                        // inside the app.
                        items.add(SocialPageItem.Page("page" + page.id,
                            SocialPage(page.title, page.icon, SocialPage.Link(page.url, page.external == 1))))
                }
                _pages.value = items
            } catch (e: CancellationException) {
                // Rethrown so that clearing the view model is not reported as an error.
                throw e
            } catch (e: Exception) {
                errors.value = e
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun onPageClick(item: SocialPageItem.Page) {
        val link = item.page.link
        if (link.external) {
            val scheme = link.url.substringBefore(':', "").lowercase()
            linkToOpen.value = ExternalLink(link.url, scheme != "http" && scheme != "https")
        } else {
            pageToOpen.value = item
        }
    }
}
