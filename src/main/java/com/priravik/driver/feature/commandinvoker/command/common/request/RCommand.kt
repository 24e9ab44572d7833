package com.priravik.driver.feature.commandinvoker.command.common.request

import invoker.Command
import kotlinx.coroutines.CancellationException

/**
 * A command whose request a subclass makes (through com.priravik.network.client.HttpClient); its
 * reply, or the failure, goes to afterRequest.
 */
abstract class RCommand<T> : Command {

    abstract suspend fun request(): T

    open fun afterRequest(data: T?, args: EventArgs) {}

    override suspend fun execute() {
        val result = try {
            request()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            afterRequest(null, EventArgs.failure(e))
            return
        }
        afterRequest(result, EventArgs.success())
    }
}
