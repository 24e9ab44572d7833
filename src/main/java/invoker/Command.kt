package invoker

/** A unit of work that an invoker runs in turn: a request to the server and what follows its reply. */
interface Command {
    suspend fun execute()
}
