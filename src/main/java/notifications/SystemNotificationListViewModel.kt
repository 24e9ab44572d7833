/*
 * Loads the driver's open problems through the repository, turns each into a SystemNotification
 * and lays them out as one flat list of header and notification items grouped by criticality. load
 * runs in viewModelScope and is told which progress flag to toggle, so the first load shows
 * isLoading and refresh shows isRefreshing. A successful load sets listState and both visibility
 * flags together; a failure goes to the one-shot error event and leaves the previous list and
 * flags as they were.
 */
package notifications

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import listitems.SystemNotificationHeaderItem
import listitems.SystemNotificationItem
import listitems.SystemNotificationListItem
import livedata.SingleLiveEvent
import model.SystemNotification
import kotlin.coroutines.cancellation.CancellationException

/**
 * The system notifications list: the driver's open problems from the server, under a header for
 * each criticality, the most critical first. Loaded when made, again on refresh().
 */
class SystemNotificationListViewModel(private val repository: SystemNotificationsRepository) : ViewModel() {

    /**
     * Carries the notification's code, which openNotification passes as id.
     */
    class OpenNotification(val id: String)

    data class ListState(val items: List<SystemNotificationListItem>)

    val error = SingleLiveEvent<Throwable>()
    val openNotificationEvent = SingleLiveEvent<OpenNotification>()
    val isLoading = MutableLiveData<Boolean>(false)
    val isRefreshing = MutableLiveData<Boolean>(false)
    val listState = MutableLiveData<ListState>()
    val isEmptyVisible = MutableLiveData<Boolean>(false)
    val isListVisible = MutableLiveData<Boolean>(false)

    init {
        load(isLoading)
    }

    fun refresh() {
        load(isRefreshing)
    }

    fun openNotification(notification: SystemNotification) {
        openNotificationEvent.setValue(OpenNotification(notification.code))
    }

    private fun load(progress: MutableLiveData<Boolean>) {
        viewModelScope.launch {
            progress.value = true
            try {
                val notifications = repository.problems()
                    .map { SystemNotification(it.code, it.title, SystemNotification.Criticality.of(it.criticality)) }
                val items = ArrayList<SystemNotificationListItem>()
                // Walking ORDER instead of sorting puts the most critical group first and adds no
                // header for an empty group; for example, two Critical and one Minor give a
                // Critical header, two items, a Minor header and one item.
                for (criticality in ORDER) {
                    val group = notifications.filter { it.criticality == criticality }
                    if (group.isNotEmpty()) {
                        items.add(SystemNotificationHeaderItem(criticality))
                        group.mapTo(items) { SystemNotificationItem(it) }
                    }
                }
                listState.value = ListState(items)
                isEmptyVisible.value = items.isEmpty()
                isListVisible.value = items.isNotEmpty()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error.setValue(e)
            } finally {
                progress.value = false
            }
        }
    }

    private companion object {
        val ORDER = listOf(
            SystemNotification.Criticality.Critical, SystemNotification.Criticality.Major,
            SystemNotification.Criticality.Minor, SystemNotification.Criticality.Info
        )
    }
}
