package api

/** How a request to the server (ApiRequest) ended: success, or the error it failed with. */
class ApiResult(@JvmField val success: Boolean, @JvmField val error: Throwable?) {

    /** what to tell the driver about the failure */
    fun getErrorMessage(context: android.content.Context): String =
        error?.let { errors.getErrorMessage(context, it) } ?: context.getString(com.priravik.driver.R.string.ErrorTryAgain)
}
