package recycler

/** The same as ViewTypeBuilder (the rows' builder under its other names). */
typealias ItemConfig<T> = ViewTypeBuilder<T>

/** The same as ViewTypeBuilder. */
typealias ItemDelegate<T> = ViewTypeBuilder<T>
