package navigation

import android.app.Activity
import android.content.Intent

/**
 * Opens the newer screens that the screens of other parts name (the system notifications, the
 * settings, ...), each where the program has it.
 */
class Navigator {

    /** the system notifications (their list, then a notification's details) */
    fun openSystemNotifications(activity: Activity) {
        openSettings(activity, true, false)
    }

    /** Goes where the destination says; Exit closes the app (from activity, or, with none, from anywhere: a notification's action). */
    fun navigate(activity: Activity?, destination: Destination) {
        when (destination) {
            Destination.Exit -> if (activity != null) {
                com.priravik.driver.app.DriverApplication.stop(activity, true)
            } else {
                // as DriverApplication.stop does from a screen: the services stop, and the app's
                // task is cleared through its launcher screen, which finishes at once while stopping
                val context = app.AppContextProvider.getContext()
                com.priravik.driver.app.DriverApplication.isStopping = true
                com.priravik.driver.app.DriverApplication.isLoggedIn = false
                com.priravik.driver.app.DriverApplication.isLaunched = false
                context.stopService(Intent(context, com.priravik.driver.service.DriverService.clazz))
                context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                    context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                }
            }
        }
    }

    sealed class Destination {
        /** the app closes */
        object Exit : Destination()
    }

    /** A web page inside the app (the old app's WebViewActivity, which shows no title of its own). */
    fun openWebPage(context: android.content.Context, url: String, @Suppress("UNUSED_PARAMETER") title: String) {
        context.startActivity(Intent(context, com.priravik.driver.ui.activities.WebViewActivity::class.java).putExtra("web_url", url))
    }

    /** A link (a server's page or a site) in the browser; nothing when no app takes it. */
    fun navigate(context: android.content.Context, link: String) {
        try {
            context.startActivity(links.createLinkIntent(context, link))
        } catch (e: android.content.ActivityNotFoundException) {
        }
    }

    /** The phone's dialer with the number (of name) to call. */
    fun call(activity: Activity, phone: String, @Suppress("UNUSED_PARAMETER") name: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_DIAL, android.net.Uri.fromParts("tel", phone, null)))
        } catch (e: android.content.ActivityNotFoundException) {
        }
    }

    /** the auto-assignment: its filters' promo (AdvertisingActivity), which opens them */
    fun openAuto(activity: Activity) {
        activity.startActivity(Intent().setClassName(activity, "com.quararo.auto_assign_filters.advertising.AdvertisingActivity"))
    }

    fun openAutoInfo(activity: Activity) = openAuto(activity)

    fun openAutoAssign(activity: Activity) = openAuto(activity)

    /** a recommendation's page */
    fun openOrdersRecommendation(activity: Activity, recommendation: recommendations.Recommendation) {
        navigate(activity, recommendation.link)
    }

    fun openRecommendation(activity: Activity, recommendation: recommendations.Recommendation) = openOrdersRecommendation(activity, recommendation)

    /** a group's settings: the order of its items and, for the zones, their auto filter (ZonesSortActivity) */
    fun openGroupSettings(context: android.content.Context, type: com.quararo.zones_groups.GroupType) {
        context.startActivity(Intent().setClassName(context, "com.quararo.zones_groups.zonessort.ZonesSortActivity")
            .putExtra("type", type.name.lowercase()))
    }

    /** the zones: the groups list the order list was opened from */
    fun openZones(activity: Activity) {
        activity.finish()
    }

    /** the system notifications, from a tab's banner (GroupsFragment: its view model's settings event) */
    fun openSettings(context: android.content.Context, hasBackAction: Boolean, newTask: Boolean) =
        systemnotifications.SystemNotificationsNavigator().open(context, hasBackAction, newTask)

    companion object {
        /** Closes the screen, back to the one it was opened from (com.quararo.preferences.fontscale.FontScaleActivity). */
        @JvmStatic
        fun closeScreen(activity: Activity) {
            activity.finish()
        }
    }
}
