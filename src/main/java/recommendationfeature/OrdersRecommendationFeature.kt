package recommendationfeature

import android.app.Activity
import recommendations.Recommendation

/** Opens a recommendation of the order lists' panel: its page (as navigation.Navigator opens it). */
class OrdersRecommendationFeature {

    fun open(activity: Activity, recommendation: Recommendation) =
        navigation.Navigator().openOrdersRecommendation(activity, recommendation)
}
