/*
 * Lists the screens the profile can open; the two page cases carry an address and a title, and
 * WebPage's address may be null.
 */
package navigation

/** The screens the profile (com.priravik.screen.profile_impl.DriverInfoActivity) opens. */
sealed class ProfileScreen {
    object Rating : ProfileScreen()
    object ChangeInn : ProfileScreen()
    object ChangeCar : ProfileScreen()
    data class Link(val url: String, val title: String) : ProfileScreen()
    data class WebPage(val url: String?, val title: String) : ProfileScreen()
}
