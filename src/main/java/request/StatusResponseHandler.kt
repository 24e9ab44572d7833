package request

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.priravik.remote.dto.StatusResponse

/** What a status reply asks of the app beside its message: a redirect opens its page. */
class StatusResponseHandler {

    fun handle(context: Context, response: StatusResponse, action: String) {
        val url = response.redirectInfo?.redirectUrl
        if (!url.isNullOrEmpty())
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
