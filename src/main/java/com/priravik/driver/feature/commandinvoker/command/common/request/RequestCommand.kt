/*
 * Base for commands that call a remote API. Execute checks preRequest, sends a GET or POST through
 * the injected request API, and turns the body into the subclass's type argument. It lets the
 * status handler act on StatusResponse results and then reports to onRequested with success or
 * failure args. Dependencies are resolved lazily from the app context's component on first use.
 */
package com.priravik.driver.feature.commandinvoker.command.common.request

import app.AppContextProvider
import com.priravik.remote.dto.StatusResponse
import di.component
import invoker.Command
import java.lang.reflect.ParameterizedType
import java.util.concurrent.CancellationException
import json.parseJson
import okhttp3.RequestBody
import okhttp3.ResponseBody
import request.RequestCommandDependencies

abstract class RequestCommand<T> @JvmOverloads constructor(
    private val action: String,
    private val method: RequestMethod = RequestMethod.Get
): Command {

    open val requestBody: RequestBody? = null
    open val params: Map<String, String> = mapOf()

    private val genericType by lazy {
        var clazz: Class<out RequestCommand<T>> = javaClass
        // Walks up the class chain to the first parameterized superclass and takes its first type
        // argument. For example, Foo extending RequestCommand<Bar> gives Bar, so some class in the
        // chain must supply a concrete type.
        while (clazz.genericSuperclass !is ParameterizedType) clazz = clazz.superclass as Class<out RequestCommand<T>>
        (clazz.genericSuperclass as ParameterizedType).actualTypeArguments.first()
    }

    protected val deps by lazy { AppContextProvider.getContext().component<RequestCommandDependencies>() }
    private val api by lazy { deps.requestApi() }
    private val responseHandler by lazy { deps.statusResponseHandler() }

    private fun handleStatusResponse(o: T?) {
        (o as? StatusResponse?)?.let {
            responseHandler.handle(AppContextProvider.getContext(), it, action)
        }
    }
    
    override suspend fun execute() {
        // Returning false skips both the request and onRequested.
        if (!preRequest())
            return

        try {
            val result = request()
            handleStatusResponse(result)
            onRequested(result, EventArgs.success())
        } catch (e: Throwable) {
            // Errors from request, parsing, the status handler or the success callback all end up
            // in onRequested with failure args.
            if (e is CancellationException) throw e
            onRequested(null, EventArgs.failure(e))
        }
    }
    
    open fun preRequest(): Boolean = true

    @Suppress("UNCHECKED_CAST")
    open suspend fun request(): T {
        val responseBody = when(method) {
            RequestMethod.Get -> {
                // Every "http:" in the action is replaced, not only a leading scheme.
                api.get(
                    action.replace(
                        "http:",
                        "https:"
                    ), params
                )
            }
            is RequestMethod.Post -> {
                // A Post with no body throws here, and execute reports it as a failure.
                val body = requestBody ?: throw IllegalArgumentException("body is null")
                api.post(
                    action.replace(
                        "http:",
                        "https:"
                    ), method.headers, params, body)
            }
        }

        // A ResponseBody type is returned unread. Any other type has the body read fully and
        // parsed as JSON into it.
        return if (genericType == ResponseBody::class.java) {
            responseBody as T
        } else {
            responseBody.bytes().parseJson(genericType) as T
        }
    }

    abstract fun onRequested(result: T?, args: EventArgs)
}
