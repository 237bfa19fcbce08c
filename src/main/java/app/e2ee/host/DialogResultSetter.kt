package app.e2ee.host

import android.os.Bundle

/**
 * Result callback that leaves the bundle empty, so callers receive no extra data.
 */
internal object DialogResultSetter : (Bundle) -> Unit {
    override fun invoke(bundle: Bundle) {} // nothing is put into the result bundle
}
