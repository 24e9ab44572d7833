package session

/** Opens the driver's session again, for the reason given (restartsession.RestartSession does it). */
interface RestartSessionUseCase {
    suspend fun restart(reason: RestartReason): RestartSessionResult
}
