/*
 * Loads one text page from the commissions repository when the view is created and fills the title
 * and body with it. The page name and commission id come from the fragment's arguments. The
 * progress indicator is shown for the whole request. On failure, the body shows the error message
 * instead of the page.
 */
package com.quararo.commission.info

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import com.priravik.driver.R
import commissions.CommissionsRepository
import extensions.errorMessage
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The texts the commissions in detail open (the destination of CommissionListFragment's actions
 * open_info, open_history, open_details): the server's text about commissions (CommissionPage), the
 * payments made, or one period (its id).
 */
class CommissionPageFragment : BaseFragment(R.layout.fragment_commission_page) {

    /**
     * Must be injected before onViewCreated runs; reading it earlier throws.
     */
    @Inject
    lateinit var repository: CommissionsRepository

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        val title = view.findViewById<TextView>(R.id.tv_title)
        val text = view.findViewById<TextView>(R.id.tv_text)
        val progress = view.findViewById<View>(R.id.progress_indicator)
        // Tied to the view's lifecycle, so the request is cancelled with the view and never writes
        // into destroyed views.
        viewLifecycleOwner.lifecycleScope.launch {
            progress.isVisible = true
            try {
                // A missing page argument means "info". A missing commissionId reads as 0 and is
                // sent as null, so only a real id picks one period.
                val page = repository.page(args.getString("page", "info"), args.getLong("commissionId").takeIf { it != 0L })
                title.text = page.title
                text.text = page.text
            } catch (e: Exception) {
                // On failure the title keeps whatever the layout holds.
                text.text = requireContext().errorMessage(e)
            } finally {
                progress.isVisible = false
            }
        }
    }
}
