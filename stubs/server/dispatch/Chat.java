package dispatch;

/** The dispatch-server stand-in's commands for one part of the app (see DispatchServer). */
class Chat {

	static void register(DispatchServer server) {
	}
}
