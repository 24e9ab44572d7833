package injection

import android.content.Context
import androidx.fragment.app.Fragment
import di.AppComponent
import java.lang.reflect.Field
import java.lang.reflect.ParameterizedType
import javax.inject.Inject
import javax.inject.Provider
import locator.ComponentLocator

/** Sets the @Inject fields of a screen (an activity or a fragment) from the application's component. */
object Injector {

    @JvmStatic
    fun inject(target: Any) {
        val context = target as? Context ?: (target as Fragment).requireContext()
        val component = ComponentLocator.get(context) as AppComponent
        var type: Class<*>? = target.javaClass
        while (type != null) {
            for (field in type.declaredFields)
                if (field.isAnnotationPresent(Inject::class.java)) {
                    field.isAccessible = true
                    field.set(target, value(component, field))
                }
            type = type.superclass
        }
    }

    /** The bound value, or for a Provider, di.ApplicationHolderProvider or dagger.Lazy field one that gets it when asked (Lazy: once). */
    private fun value(component: AppComponent, field: Field): Any {
        val generic = field.genericType
        if (generic !is ParameterizedType || (field.type != Provider::class.java && field.type != dagger.Lazy::class.java
                    && field.type != di.ApplicationHolderProvider::class.java))
            return component.get(field.type)
        val arg = generic.actualTypeArguments[0]
        val type = (if (arg is ParameterizedType) arg.rawType else arg) as Class<*>
        if (field.type == Provider::class.java)
            return Provider { component.get(type) }
        if (field.type == di.ApplicationHolderProvider::class.java)
            return di.ApplicationHolderProvider { component.get(type) }
        val value by lazy { component.get(type) }
        return dagger.Lazy { value }
    }
}
