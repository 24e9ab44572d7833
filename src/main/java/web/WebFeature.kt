package web

/** The web pages screens open (the order detail's buttons open none on the stand-in). */
class WebFeature
