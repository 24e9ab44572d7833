package session

/** Why the session is opened again (restartsession.RestartSessionType: a city change, manual or automatic). */
abstract class RestartReason
