package recommendations

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.priravik.driver.R
import com.priravik.network.client.HttpClient
import com.priravik.network.client.RequestBuilder
import common.launchSafely
import json.JsonProvider
import kotlinx.serialization.Serializable

/** A recommendation to the drivers of a city ("GetOrdersRecommendation"): its text and its page (a page of the server). */
@Serializable
class Recommendation(val text: String, val link: String)

/** The order lists' recommendation panel: the city's recommendation, if the server has one. */
class OrdersRecommendationViewModel(private val httpClient: HttpClient) : ViewModel() {

    val recommendation = MutableLiveData<Recommendation?>(null)

    init {
        // failing (logged), no connection: no panel
        viewModelScope.launchSafely {
            recommendation.value = JsonProvider.json()
                .decodeFromString<Recommendation?>(httpClient.send("GetOrdersRecommendation", RequestBuilder()).body() ?: "null")
        }
    }
}

/** The panel (its view "recommendation_text") shows the recommendation while there is one; a tap runs onRecommendation. */
fun View.bindRecommendations(lifecycleOwner: LifecycleOwner, model: OrdersRecommendationViewModel, onRecommendation: (Recommendation) -> Unit) {
    val text = findViewById<TextView>(R.id.recommendation_text)
    model.recommendation.observe(lifecycleOwner) { recommendation ->
        visibility = if (recommendation != null) View.VISIBLE else View.GONE
        text.text = recommendation?.text
        setOnClickListener { recommendation?.let(onRecommendation) }
    }
}

/** The same for a panel included in a layout; the list below it keeps its place. */
fun ViewBinding.bindRecommendations(lifecycleOwner: LifecycleOwner, model: OrdersRecommendationViewModel, onRecommendation: (Recommendation) -> Unit) =
    root.bindRecommendations(lifecycleOwner, model, onRecommendation)

fun setupOrdersRecommendationPanel(
    panel: ViewBinding,
    owner: LifecycleOwner,
    model: OrdersRecommendationViewModel,
    onRecommendation: (Recommendation) -> Unit,
    list: RecyclerView
) = panel.root.bindRecommendations(owner, model, onRecommendation)
