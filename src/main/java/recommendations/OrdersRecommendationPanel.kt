package recommendations

import android.app.Activity
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import recommendationfeature.OrdersRecommendationFeature

/** The recommendation panel above the view below it (the current order); a tap opens the recommendation. */
fun bindOrdersRecommendation(
    panel: ViewBinding,
    owner: LifecycleOwner,
    model: OrdersRecommendationViewModel,
    feature: OrdersRecommendationFeature,
    below: View
) = panel.bindRecommendations(owner, model) { feature.open(below.context as Activity, it) }
