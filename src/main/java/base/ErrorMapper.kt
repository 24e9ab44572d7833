package base

import android.content.Context
import com.priravik.driver.R
import com.priravik.network.client.HttpException
import java.io.IOException
import kotlinx.coroutines.CancellationException
import login.PhoneLoginRepository

/** The message a screen shows for an error of its work; null for one that needs none (cancelled). */
class ErrorMapper(private val context: Context) {

    fun mapToMessage(e: Exception): String? = when (e) {
        is CancellationException -> null
        is PhoneLoginRepository.RefusedException -> e.text.ifBlank { context.getString(R.string.ErrorTryAgain) }
        is HttpException -> context.getString(R.string.ServerFaultText)
        is IOException -> context.getString(R.string.ConnectionErrorText)
        else -> context.getString(R.string.ErrorTryAgain)
    }
}
