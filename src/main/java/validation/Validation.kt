package validation

/** Why a transfer's input was refused before it was sent (ValidationException). */
enum class ErrorCode {
    /** no callsign to send the money to */
    LOGIN_FORMAT,
    /** no amount, or not a positive number */
    SUM_FORMAT,
    /** no organization to send it from */
    SERVICE_FORMAT
}

class ValidationException(val code: ErrorCode) : Exception(code.name)
