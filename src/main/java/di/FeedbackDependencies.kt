package di

/** What the feedback conversation (com.quararo.feedback.chat.FeedbackChatFragment) takes from the application; it reads nothing of it. */
interface FeedbackDependencies
