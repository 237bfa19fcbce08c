/*
 * Request error whose message holds only the type name; the details stay a separate field.
 */
package errors

class RequestException2(
    val errorType: Int,
    cause: Throwable? = null,
    val details: String? = null
) : Exception("Request error ${ValidationErrorNames.nameOf(errorType)}", cause)
