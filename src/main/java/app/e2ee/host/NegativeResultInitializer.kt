package app.e2ee.host

import android.os.Bundle

// Adds no extras to the dialog result.
internal object NegativeResultInitializer : Function1<Bundle, Unit> {
    /**
     * The negative result carries only its action type.
     */
    override fun invoke(bundle: Bundle) {
    }
}
