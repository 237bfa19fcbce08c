/*
 * Holds a token set with hand-written equality and hashing over all five fields, plus a toString
 * that reports which token strings are present without printing any of them.
 */
package app.auth

class Token(
    val tokenType: String,
    val accessToken: String,
    val refreshToken: String?,
    val idToken: String?,
    val expireDate: Long
)
{
    /**
     * Folds each field in with the multiplier 31, counting a null refreshToken or idToken as 0, so
     * tokens equal under equals get the same hash.
     */
    override fun hashCode(): Int
    {
        var result = tokenType.hashCode()
        result = 31 * result + accessToken.hashCode()
        result = 31 * result + (refreshToken?.hashCode() ?: 0)
        result = 31 * result + (idToken?.hashCode() ?: 0)
        result = 31 * result + expireDate.hashCode()
        return result
    }

    /**
     * Shows presence flags, not values; a blank string counts as absent, e.g. refreshToken ""
     * prints has refreshToken = false.
     */
    override fun toString(): String =
        StringBuilder("Token[")
            .append(tokenType)
            .append(", has accessToken = ").append(!accessToken.isBlank())
            .append(", has refreshToken = ").append(!refreshToken.isNullOrBlank())
            .append(", has idToken = ").append(!idToken.isNullOrBlank())
            .append(", expireDate: ").append(expireDate)
            .append(']')
            .toString()

    /**
     * Compares the same five fields hashCode uses; a nullable token matches only when both are
     * null or both are equal.
     */
    override fun equals(other: Any?): Boolean =
        when
        {
            this === other -> true
            other !is Token -> false
            tokenType != other.tokenType -> false
            accessToken != other.accessToken -> false
            refreshToken != other.refreshToken -> false
            idToken != other.idToken -> false
            expireDate != other.expireDate -> false
            else -> true
        }
}
