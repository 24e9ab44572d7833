/*
 * Shows the order review screen: a like/dislike choice, a checkable list of reasons, a comment
 * field and a submit button, all driven by OrderReviewViewModel. onCreate inflates the binding
 * first, and only then wires the views and subscribes to the view model's LiveData, because every
 * setup step reads the binding. User actions flow into the view model (setLiked, setChecked,
 * send), and results come back through observed LiveData: the reason list, loading, input enabled
 * state, errors, messages, navigation and close events. The view model is created lazily from the
 * injected factory with the order id taken from the launching intent.
 */
package com.quararo.order_review_impl

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelLazy
import base.BaseActivity
import databinding.OrderReviewBinding
import extensions.errorMessage
import extensions.setContentBinding
import extensions.setupNavigation
import extensions.showMessage
import intents.intentOf
import itembinding.ItemReviewReasonBinding
import javax.inject.Inject
import kotlin.properties.Delegates
import layout.LayoutHelper
import recycler.AdapterBuilder
import recycler.DiffBuilder
import recycler.ViewTypeBuilder
import reviews.ReviewItem
import screens.closeScreen
import textwatch.TrackingTextWatcher
import tracking.Analytics
import ui.UiHelper
import com.quararo.order_review_impl.OrderReviewViewModel.Factory as OrderReviewViewModelFactory

class OrderReviewActivity : BaseActivity() {

    companion object {

        /**
         * Stores the id under "orderId", the same key the orderId property reads back.
         */
        fun createIntent(context: Context, orderId: Long) = intentOf("orderId" to orderId).apply {
            setClass(context, OrderReviewActivity::class.java)
        }
    }


    @Inject
    lateinit var viewModelFactory: OrderReviewViewModelFactory

    @Inject
    lateinit var uiHelper: UiHelper

    @Inject
    lateinit var analytics: Analytics

    /**
     * Read on first use; throws if the activity was started without extras, and getLong returns 0
     * when the key is absent.
     */
    private val orderId by lazy { intent.extras!!.getLong("orderId") }

    /**
     * Created on first access and kept in the activity's ViewModelStore; the factory lambda
     * ignores the creation extras and builds the model from orderId alone.
     */
    private val viewModel: OrderReviewViewModel by ViewModelLazy(
        OrderReviewViewModel::class,
        ViewModelStoreProvider(this),
        ViewModelFactoryProvider { viewModelFactory.create(orderId) },
        ExtrasProvider(null, this)
    )

    /**
     * Assigned in onCreate; reading it earlier throws.
     */
    private var binding: OrderReviewBinding by Delegates.notNull()

    /**
     * Items count as the same when their reason ids match, and each row is bound through
     * bindReview.
     */
    private val adapter = AdapterBuilder(emptyList()).apply {
        setDiff(DiffBuilder().apply { itemsTheSame(ReviewSameItemCheck) }.build())
        addViewType(ViewTypeBuilder<ReviewItem>().apply {
            itemClass(ReviewItem::class.java)
            layout(uikit.R.layout.item_review_reason)
            content { review -> itemView.bindReview(review) }
        })
    }.build()

    //region Presenter
    private fun View.bindReview(review: ReviewItem) {
        val binding = ItemReviewReasonBinding.bind(this)
        // Applies the layout direction to each row, mirroring what onCreate does for the root.
        LayoutHelper.changeDirection(this)

        binding.root.text = review.reason.title
        // Before inputEnabled has any value, rows default to enabled.
        binding.root.isEnabled = viewModel.inputEnabled.value ?: true

        // The old listener is cleared first, so setting isChecked on a recycled row cannot report
        // the new state against the previous row's review.
        binding.root.setOnCheckedChangeListener(null)
        binding.root.isChecked = review.isChecked

        binding.root.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setChecked(review, isChecked)
        }
    }

    private fun setupToolbar() {
        binding.toolbar.root.let { view ->
            view.findViewById<Toolbar>(uikit.R.id.toolbar).run {
                setupNavigation(localization.R.string.order_review, { onBackPressed() })
            }
        }

        // The progress view's visibility tracks the loading LiveData through VisibilityObserver.
        binding.root.findViewById<View>(uikit.R.id.progress).run {
            viewModel.loading.observe(
                this@OrderReviewActivity,
                FunctionObserver(VisibilityObserver(this))
            )
        }
    }

    private fun setupLikeGroup() {
        // Only the like and dislike ids act; any other id, such as the one RadioGroup reports when
        // the check is cleared, is ignored.
        binding.radioGroupRating.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == binding.radioLike.id) {
                analytics.track("cLikeOCom")
                viewModel.setLiked(true)
            } else if (checkedId == binding.radioDislike.id) {
                analytics.track("cDisLikeOCom")
                viewModel.setLiked(false)
            }
        }
    }

    private fun setupCommentWatcher() {
        binding.editComment.addTextChangedListener(TrackingTextWatcher("cComOCom", analytics))
    }

    private fun setupSubmit() {
        binding.buttonReady.setOnClickListener {
            analytics.track("bReady")
            // A null editable is sent as an empty comment.
            viewModel.send(binding.editComment.text?.toString() ?: "")
        }
    }

    private fun setupList() {
        binding.recyclerReasons.run {
            setItemViewCacheSize(6)
            // With no item animator, resubmitted lists change rows without animation.
            itemAnimator = null
            adapter = this@OrderReviewActivity.adapter
        }

        // Each emitted list is handed to the adapter's submitList.
        viewModel.items.observe(this, FunctionObserver(AdapterSubmitter(adapter)))
    }
    //endregion

    //region Observer
    private fun observeActions() {
        viewModel.navigateEvent.observe(this, FunctionObserver {
            router.get().open(this)
        })

        viewModel.closeEvent.observe(this, FunctionObserver {
            // The emitted value becomes the activity result before the screen closes.
            setResult(it)
            closeScreen()
        })
    }

    private fun observeMessages() {
        viewModel.messageEvent.observe(this, FunctionObserver {
            when (it) {
                OrderReviewViewModel.Message.NoRating ->
                    showMessage(getString(localization.R.string.review_no_rating))
                OrderReviewViewModel.Message.NoReasons ->
                    showMessage(getString(localization.R.string.review_no_reasons))
            }
        })

        viewModel.textMessageEvent.observe(this, FunctionObserver {
            showMessage(it)
        })
    }
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If setContentBinding yields null, onCreate stops here and none of the views or observers
        // below are set up.
        binding = setContentBinding(ActivityBindingInflater, false) ?: return

        LayoutHelper.changeDirection(binding.root)

        setupToolbar()
        setupLikeGroup()
        setupCommentWatcher()
        setupSubmit()
        setupList()
        observeActions()
        observeMessages()

        viewModel.errors.observe(this, FunctionObserver {
            // Errors that errorMessage maps to null produce no message.
            errorMessage(it)?.let { showMessage(it) }
        })

        viewModel.inputEnabled.observe(this, FunctionObserver {
            binding.radioLike.isEnabled = it
            binding.radioDislike.isEnabled = it
            binding.commentLayout.isEnabled = it
            binding.buttonReady.isEnabled = it
            // Rows read inputEnabled while binding, so a full rebind is needed for the list to
            // pick up the new enabled state.
            adapter.notifyDataSetChanged()
        })
    }

}
