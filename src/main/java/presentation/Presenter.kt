package presentation

/** A screen's presenter; com.quararo.preferences.citymaps.CityMapsActivity keeps one field of it and calls nothing on it. */
interface Presenter
