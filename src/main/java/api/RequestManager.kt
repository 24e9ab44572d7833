package api

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Runs ApiRequests on the main thread's scope, each under a tag, so that a screen cancels its own when it goes. */
class RequestManager(context: Context) {

    private val context = context.applicationContext
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val jobs = HashMap<String, MutableList<Job>>()

    fun enqueue(request: ApiRequest<*>, tag: String) {
        val job = scope.launch { request.execute(context) }
        jobs.getOrPut(tag) { ArrayList() }.add(job)
        job.invokeOnCompletion { jobs[tag]?.remove(job) }
    }

    fun cancel(tag: String) {
        jobs.remove(tag)?.toList()?.forEach { it.cancel() }
    }

    private val scheduled = HashMap<java.util.UUID, Job>()

    /**
     * Runs the request on the schedule (a periodic one: after its delay, then every interval)
     * under the tag until it is cancelled; replace: the tag's earlier requests are cancelled first.
     */
    fun schedule(request: ApiRequest<*>, tag: String, schedule: scheduling.Schedule, replace: Boolean): java.util.UUID {
        if (replace)
            cancel(tag)
        val periodic = schedule as scheduling.Schedule.Periodic
        val id = java.util.UUID.randomUUID()
        val job = scope.launch {
            kotlinx.coroutines.delay(periodic.delay.toMillis())
            while (true) {
                request.execute(context)
                kotlinx.coroutines.delay(periodic.interval.toMillis())
            }
        }
        jobs.getOrPut(tag) { ArrayList() }.add(job)
        scheduled[id] = job
        job.invokeOnCompletion {
            jobs[tag]?.remove(job)
            scheduled.remove(id)
        }
        return id
    }

    fun cancel(id: java.util.UUID) {
        scheduled.remove(id)?.cancel()
    }
}
