package router

import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.priravik.driver.app.ApplicationContext
import com.priravik.network.client.HttpClient
import di.component
import invoker.Command
import request.RequestCommandDependencies
import toast.ToastController

/**
 * Where an order's action runs (the listeners of the actions popup): the current order, the queue of
 * the order's commands, the screens and dialogs of the screen the popup was shown on, the toasts.
 */
class ActionRouter private constructor(val context: Context) {

    private val deps = context.component<RequestCommandDependencies>()

    /** the driver's current order ("" when there is none) */
    val orderId: String
        get() = ApplicationContext.currentOrderId.orEmpty()

    val httpClient: HttpClient
        get() = HttpClient(context)

    val toastController: ToastController
        get() = deps.getToastController()

    /** Queues the command after the order's commands before it. */
    fun run(command: Command) = deps.getOrderActionsInvoker().enqueue(command)

    fun open(intent: Intent) = context.startActivity(intent)

    fun open(screen: Class<*>) = open(Intent(context, screen))

    fun show(dialog: DialogFragment, tag: String) = dialog.show((context as FragmentActivity).supportFragmentManager, tag)

    fun toast(text: String) = toastController.showMessage(text)

    fun toast(@StringRes text: Int) = toastController.showMessage(text)

    companion object {
        @JvmStatic
        fun create(context: Context) = ActionRouter(context)
    }
}
