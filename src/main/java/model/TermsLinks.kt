package model

/** The pages the login screen links to: the terms of use and the privacy policy. */
data class TermsLinks(val termsUrl: String, val privacyUrl: String)
