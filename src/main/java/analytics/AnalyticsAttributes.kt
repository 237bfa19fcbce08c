/*
 * Numbers are stored as decimal text, so putInt with -3 stores "-3". Any put overwrites an earlier
 * value for its key, except a null putString, which leaves that value in place.
 */
package analytics

/**
 * Typed puts into the string attributes of an analytics event (RtcAnalyticsLogger.logEvent); a
 * null string leaves the key out.
 */
internal fun MutableMap<String, String>.putInt(key: String, value: Int) {
    this[key] = value.toString()
}

internal fun MutableMap<String, String>.putLong(key: String, value: Long) {
    this[key] = value.toString()
}

internal fun MutableMap<String, String>.putString(key: String, value: String?) {
    if (value != null) this[key] = value
}
