/*
 * Exposes two layout resource ids as public constants, so callers can reach them through this
 * class instead of R.
 */
package feedback;

import com.priravik.driver.R;

/** The layouts of the feedback subjects (com.quararo.feedback.types.FeedbackTypesFragment). */
public final class FeedbackLayouts {

    private FeedbackLayouts() {
    }

    public static final int fragment_feedback_types = R.layout.fragment_feedback_types;
    public static final int item_feedback_type = R.layout.item_feedback_type;
}
