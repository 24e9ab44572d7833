package com.priravik.driver.feature.login

/** How the confirmation code got into its input. */
class CodeInput private constructor() {
    enum class Source { MANUAL, AUTO }
}
