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
                } else if (unannotated(component, field) && field.get(target) == null) {
                    field.set(target, value(component, field))
                }
            type = type.superclass?.takeUnless { it.name.startsWith("android") }
        }
    }

    /**
     * A field the decompiled classes left without its @Inject (a public lateinit var or Java field
     * of the screen) whose type, or a Provider's or Lazy's, the component binds.
     */
    private fun unannotated(component: AppComponent, field: Field): Boolean {
        val modifiers = field.modifiers
        if (!java.lang.reflect.Modifier.isPublic(modifiers) || java.lang.reflect.Modifier.isStatic(modifiers)
            || java.lang.reflect.Modifier.isFinal(modifiers))
            return false
        val generic = field.genericType
        val type = if (generic is ParameterizedType && (field.type == Provider::class.java || field.type == dagger.Lazy::class.java
                    || field.type == di.ApplicationHolderProvider::class.java || field.type == di.ViewModelProviderFactory::class.java))
            generic.actualTypeArguments[0].let { (if (it is ParameterizedType) it.rawType else it) as? Class<*> }
        else field.type
        return type != null && component.has(type)
    }

    /** The bound value, or for a Provider, di.ApplicationHolderProvider, di.ViewModelProviderFactory or dagger.Lazy field one that gets it when asked (Lazy: once). */
    private fun value(component: AppComponent, field: Field): Any {
        val generic = field.genericType
        if (generic !is ParameterizedType || (field.type != Provider::class.java && field.type != dagger.Lazy::class.java
                    && field.type != di.ApplicationHolderProvider::class.java && field.type != di.ViewModelProviderFactory::class.java))
            return component.get(field.type)
        val arg = generic.actualTypeArguments[0]
        val type = (if (arg is ParameterizedType) arg.rawType else arg) as Class<*>
        if (field.type == Provider::class.java)
            return Provider { component.get(type) }
        if (field.type == di.ApplicationHolderProvider::class.java)
            return di.ApplicationHolderProvider { component.get(type) }
        if (field.type == di.ViewModelProviderFactory::class.java)
            return di.ViewModelProviderFactory { component.get(type) }
        val value by lazy { component.get(type) }
        return dagger.Lazy { value }
    }
}
