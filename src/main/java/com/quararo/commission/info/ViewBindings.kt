package com.quararo.commission.info

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import viewbinding.viewBinding as bindingOf

/** The fragment's view binding (viewbinding.viewBinding), as this package's fragments call it. */
internal fun <F : Fragment, T : ViewBinding> F.viewBinding(factory: (F) -> T) = bindingOf(factory)
