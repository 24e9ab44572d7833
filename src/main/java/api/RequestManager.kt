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
}
