/*
 * Runs the restart use case with the reason fixed at construction and passes the outcome to the
 * subclass hook. Any thrown error other than cancellation becomes Failure(null).
 */
package com.priravik.driver.feature.commandinvoker.command

import invoker.Command
import java.util.concurrent.CancellationException
import session.RestartReason
import session.RestartSessionResult
import session.RestartSessionUseCase

abstract class RestartSessionCommand(
    private val restartSession: RestartSessionUseCase,
    private val reason: RestartReason
) : Command {

    override suspend fun execute() {
        val result = try {
            restartSession.restart(reason)
        } catch (e: CancellationException) {
            // Rethrowing lets coroutine cancellation propagate instead of being reported as a
            // failed restart.
            throw e
        } catch (e: Throwable) {
            RestartSessionResult.Failure(null)
        }

        onRestartSessionResult(result)
    }

    abstract fun onRestartSessionResult(result: RestartSessionResult)
}
