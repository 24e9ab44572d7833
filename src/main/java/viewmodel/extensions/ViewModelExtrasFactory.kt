package viewmodel.extensions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** A factory producer (a `viewModels` factoryProducer) of the factory that makes the view model (com.priravik.viewmodel.extensions.viewModelExtrasFactory). */
fun <VM : ViewModel> viewModelExtrasFactory(create: () -> VM): () -> ViewModelProvider.Factory =
    { com.priravik.viewmodel.extensions.viewModelExtrasFactory(create) }
