package topup

import footer.TopUpFooter

/**
 * A way to top up the balance (built by kaspro.TopUpTypeDto.toEntity): its name and picture, the
 * account to pay to, if any, and the footer with the instructions.
 */
data class TopUpType(
    val name: String,
    val topImage: String?,
    val account: Account?,
    val footer: TopUpFooter
) {
    data class Account(val id: String, val headerText: String)
}
