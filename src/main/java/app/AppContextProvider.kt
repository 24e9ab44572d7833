package app

import android.content.Context

/** The application's context, for classes that are not handed one (the request commands); set by di.AppComponent. */
object AppContextProvider {

    private lateinit var context: Context

    @JvmStatic
    fun init(context: Context) {
        this.context = context
    }

    @JvmStatic
    fun getContext(): Context = context
}
