package navigation

/** The navigator apps an order's address can be opened in (the order detail opens none). */
class NavigatorsInteractor
