/*
 * Shows a screen of social pages under a header, using lists, loading state, navigation requests
 * and errors that the view model emits as observable data. onCreate inflates the binding and then
 * sets up the toolbar, loading indicator and recycler view, and finally observes page opens, link
 * opens and errors. The adapter picks a header or page delegate for each item by its class, and
 * the page delegate loads the icon with Coil. Taps on a page go back to the view model, which
 * answers through pageToOpen or linkToOpen.
 */
package com.priravik.screen.social_pages_impl

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import base.BaseActivity
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.priravik.screen.social_pages_impl.databinding.ActivitySocialPagesBinding
import com.priravik.screen.social_pages_impl.databinding.ItemSocialPageBinding
import com.priravik.screen.social_pages_impl.databinding.ItemSocialPagesHeaderBinding
import adapters.AdapterBuilder as DelegateAdapterBuilder
import adapters.DelegateBuilder
import adapters.DelegateViewHolder
import adapters.DiffCallbackBuilder
import extensions.errorMessage
import extensions.inflateBinding
import extensions.openLink
import extensions.setupNavigation
import extensions.showMessage
import javax.inject.Inject
import javax.inject.Provider
import kotlin.properties.Delegates
import navigation.Navigator
import resources.Strings
import ui.prepareViews
import views.Ids

class SocialPagesActivity : BaseActivity() {

    /**
     * Reading this before onCreate assigns it throws, so the toolbar and progressIndicator getters
     * can only be used after that assignment.
     */
    private var binding: ActivitySocialPagesBinding by Delegates.notNull()

    private val toolbar: Toolbar
        get() = binding.root.findViewById(Ids.toolbar)

    @Inject
    lateinit var socialPagesViewModelProvider: Provider<SocialPagesViewModel>
    @Inject
    lateinit var navigator: Navigator
    /**
     * The factory ignores modelClass and returns whatever the injected provider gives. viewModels
     * creates the model lazily and keeps it in the activity's ViewModelStore, so injection must
     * happen before the first read.
     */
    private val viewModel by viewModels<SocialPagesViewModel> {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                @Suppress("UNCHECKED_CAST")
                return socialPagesViewModelProvider.get() as T
            }
        }
    }

    private val progressIndicator: LinearProgressIndicator
        get() = binding.root.findViewById(Ids.progress_indicator)

    /**
     * The adapter is built with an empty list when the activity is constructed; rows appear only
     * after the pages observer submits a list.
     */
    private val adapter = DelegateAdapterBuilder(emptyList<SocialPageItem>()).apply {
        diffCallback(DiffCallbackBuilder<SocialPageItem>().apply {
            // Rows are matched across submitted lists only by id, so a header and a page that
            // share an id count as the same item.
            areItemsTheSame { oldItem, newItem ->
                oldItem.id == newItem.id
            }
        }.build())

        delegate(
            DelegateBuilder<SocialPageItem.Header>().apply {
                itemClass(SocialPageItem.Header::class.java)
                viewHolder { inflater, parent ->
                    val binding = ItemSocialPagesHeaderBinding.inflate(inflater, parent, false)
                    DelegateViewHolder(binding.root)
                }
                content { item ->
                    bindTextItem(itemView, item)
                }
            }
        )

        delegate(
            DelegateBuilder<SocialPageItem.Page>().apply {
                itemClass(SocialPageItem.Page::class.java)
                viewHolder { inflater, parent ->
                    val binding = ItemSocialPageBinding.inflate(inflater, parent, false)
                    DelegateViewHolder(binding.root)
                }
                content { item ->
                    bindCardItem(itemView, item)
                }
            }
        )
    }.build()

    private fun setupRecyclerView() {
        // With no item animator, a newly submitted list changes the rows without animation.
        binding.recyclerView.itemAnimator = null
        binding.recyclerView.adapter = adapter

        // Each emission replaces the whole list, and the diff callback works out which rows
        // changed.
        viewModel.pages.observe(this) {
            adapter.submitList(it)
        }
    }

    private fun setupViews() {
        toolbar.setupNavigation(Strings.social_pages, {
            finish()
        })

        viewModel.isLoading.observe(this) { isLoading ->
            progressIndicator.isVisible = isLoading
        }
    }

    private fun bindTextItem(view: View, item: SocialPageItem.Header) {
        ItemSocialPagesHeaderBinding.bind(view).apply {
            prepareViews(false, root)
            root.text = item.title
        }
    }

    private fun bindCardItem(view: View, item: SocialPageItem.Page) {
        ItemSocialPageBinding.bind(view).apply {
            prepareViews(false, root)

            // A recycled row may have hidden its icon after an earlier failed load, so each bind
            // makes the icon visible again before starting a new request.
            ivIcon.isVisible = true
            val imageUrl = item.page.iconUrl
            val loader = Coil.imageLoader(ivIcon.context)
            loader.enqueue(ImageRequest.Builder(ivIcon.context).data(imageUrl).target(ivIcon).listener(object : ImageRequest.Listener {
                override fun onStart(request: ImageRequest) {
                }

                override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                }

                override fun onCancel(request: ImageRequest) {
                }

                // The icon is hidden when it cannot be loaded
                override fun onError(request: ImageRequest, result: ErrorResult) {
                    ivIcon.isVisible = false
                }
            }).build())
            tvTitle.text = item.page.title
            // The listener captures this item, so binding the row again replaces it with the new
            // item.
            root.setOnClickListener {
                viewModel.onPageClick(item)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If inflateBinding returns null, onCreate stops here and sets up no views or observers.
        binding = inflateBinding(ActivitySocialPagesBinding::inflate, false) ?: return
        prepareViews(false, binding.root)
        setupViews()
        setupRecyclerView()
        viewModel.pageToOpen.observe(this) {
            navigator.openWebPage(this, it.page.link.url, it.page.title)
        }
        // The block passed to openLink chooses its message by link.opensApp: links that open an
        // app get error_open_app, and other links get error_open_link.
        viewModel.linkToOpen.observe(this) { link ->
            openLink(link.target) {
                val s = if (link.opensApp) Strings.error_open_app else Strings.error_open_link
                showMessage(getString(s))
            }
        }
        viewModel.errors.observe(this) {
            // When errorMessage gives null for an error, no message is shown.
            errorMessage(it)?.let { message ->
                showMessage(message)
            }
        }
    }
}
