package viewbinding

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A fragment's view binding, made by factory the first time it is read while the view exists, and
 * let go when the view is destroyed.
 */
class FragmentViewBindingDelegate<F : Fragment, T : ViewBinding>(
    private val fragment: F,
    private val factory: (F) -> T,
) : ReadOnlyProperty<F, T> {

    private var binding: T? = null

    override fun getValue(thisRef: F, property: KProperty<*>): T {
        binding?.let { return it }
        val owner = fragment.viewLifecycleOwner
        return factory(fragment).also { made ->
            binding = made
            owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    binding = null
                }
            })
        }
    }
}

object ViewBindingFactory {

    @JvmStatic
    fun <F : Fragment, T : ViewBinding> viewBinding(fragment: F, factory: (F) -> T) = FragmentViewBindingDelegate(fragment, factory)
}

/** The fragment's view binding (see FragmentViewBindingDelegate). */
fun <F : Fragment, T : ViewBinding> F.viewBinding(factory: (F) -> T): FragmentViewBindingDelegate<F, T> =
    FragmentViewBindingDelegate(this, factory)
