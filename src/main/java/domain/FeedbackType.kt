package domain

/**
 * A subject the driver may write to the support service about
 * (remote.dto.feedback.FeedbackTypesResponse), with its prompts: links to read first.
 */
data class FeedbackType(
    val id: Long,
    val name: String,
    val description: String,
    val prompts: List<Prompt>
) {
    data class Prompt(val name: String, val url: String)
}
