package screens

/** A newer screen (base.BaseActivity) whose content is a layout. */
abstract class ScreenActivity : base.BaseActivity() {

    /** Sets the layout as the content; false when it could not be inflated (the screen said so and closes). */
    fun setUpContent(layout: Int): Boolean = trySetContentView(layout)
}
