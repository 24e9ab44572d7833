package injection

import android.content.Context
import androidx.fragment.app.Fragment
import di.AppComponent
import java.lang.reflect.Field
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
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
        val type = (wrapped(field) ?: field.type) as? Class<*>
        return type != null && component.has(type)
    }

    /** The field types whose value gets the bound value of their type argument when asked. */
    private val wrappers = setOf<Class<*>>(
        Provider::class.java, dagger.Lazy::class.java, di.ApplicationHolderProvider::class.java, di.ViewModelProviderFactory::class.java
    )

    /** The type argument (its raw type, if generic) of a field of one of the wrappers; any other field: null. */
    private fun wrapped(field: Field): Type? {
        val generic = field.genericType
        if (generic !is ParameterizedType || field.type !in wrappers)
            return null
        val arg = generic.actualTypeArguments[0]
        return if (arg is ParameterizedType) arg.rawType else arg
    }

    /** The bound value, or for a Provider, di.ApplicationHolderProvider, di.ViewModelProviderFactory or dagger.Lazy field one that gets it when asked (Lazy: once). */
    private fun value(component: AppComponent, field: Field): Any {
        val type = (wrapped(field) ?: return component.get(field.type)) as Class<*>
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
