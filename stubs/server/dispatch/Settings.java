package dispatch;

/** The dispatch-server stand-in's commands for one part of the app (see DispatchServer). */
class Settings {

	static void register(DispatchServer server) {
	}
}
