/*
 * A Request2 subclass whose request JSON is whatever the concrete event's toJson returns.
 */
package belmevan

import messages.Request2

/**
 * Base of the analytics events sent on the BelmeVan socket; the socket writes toJson's text.
 */
abstract class BelmeVanEvent2 : Request2() {
    abstract fun toJson(): String

    override fun buildJson(): String? = toJson()
}
