package design

/** Icons the newer screens name. */
object Icons {
    /** the toolbar's back arrow */
    val ic_back: Int
        get() = androidx.appcompat.R.drawable.abc_ic_ab_back_material
}
