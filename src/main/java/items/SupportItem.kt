package items

/**
 * A row of the support screen (com.priravik.screen.support_impl.SupportActivity): its texts and
 * what a tap does.
 */
data class SupportItem(val title: String, val subtitle: String, val action: Action) {

    /**
     * isScreen: the app's own feedback screen; isExternal: the link is started as it is (a call, an
     * app, the browser), isApp telling whether it names an app rather than a web page; otherwise
     * the link is opened inside the app.
     */
    data class Action(val isScreen: Boolean, val isExternal: Boolean, val isApp: Boolean, val link: String)
}
