package resources;

import com.priravik.driver.R;

/** The texts of the social pages screen (com.priravik.screen.social_pages_impl.SocialPagesActivity). */
public final class Strings {

    private Strings() {
    }

    public static final int social_pages = R.string.social_pages;
    public static final int error_open_app = R.string.error_open_app;
    public static final int error_open_link = R.string.error_open_link;
}
