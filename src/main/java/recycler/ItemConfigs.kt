package recycler

/** The same as ViewTypeBuilder (the rows' builder under its other names). */
typealias ItemConfig<T> = ViewTypeBuilder<T>

/** The same as ViewTypeBuilder. */
typealias ItemDelegate<T> = ViewTypeBuilder<T>

/** The same as ItemsAdapter (OrderActionsPopupFragment's name for it). */
typealias ItemAdapter = ItemsAdapter

/** The same as ViewTypeBuilder (the organization's details' name for it). */
typealias DelegateBuilder<T> = ViewTypeBuilder<T>

/** The same as ItemsAdapter. */
typealias DelegateAdapter = ItemsAdapter
