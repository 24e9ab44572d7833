package images;

import com.priravik.driver.R;

/** The pictures of the feedback subjects' header (com.quararo.feedback.types.FeedbackTypesFragment). */
public final class Drawables {

    private Drawables() {
    }

    public static final int ic_feedback_header = R.drawable.ic_feedback_header;
}
