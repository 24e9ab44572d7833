package com.priravik.driver.feature.commandinvoker.command.common.request

import messages.ToastMessages
import toast.ToastController

/** Shows how a request ended, as ToastRequestCommand does: the server's text, else the default success, else the error. */
fun ToastController.showRequestStatus(data: String?, args: EventArgs) {
    when {
        !args.Success -> showMessage(if (args.ServerFault) ToastMessages.ERROR_SERVER_FAULT else ToastMessages.ERROR_GENERIC)
        !data.isNullOrBlank() -> showMessage(data)
        else -> showMessage(ToastMessages.DEFAULT_SUCCESS)
    }
}
