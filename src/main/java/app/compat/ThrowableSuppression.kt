package app.compat

import app.throwables.ThrowableSuppressor

/**
 * Uses [Throwable.addSuppressed] when the Android API level is 19 or higher or cannot be read,
 * and falls back to the base implementation otherwise.
 */
internal open class ThrowableSuppression : ThrowableSuppressor() {

    /**
     * API 19 is the first level that provides Throwable.addSuppressed; an unreadable level is
     * treated as a non-Android JVM, where the method is available.
     */
    final override fun addSuppressed(cause: Throwable, exception: Throwable) {
        val sdkInt = AndroidSdkVersion.sdkInt
        if (sdkInt == null || sdkInt >= 19) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    private object AndroidSdkVersion {

        /**
         * Read once, on first access to this object, and cached for the life of the process.
         */
        @JvmField
        val sdkInt: Int? = run {
            // Reflection keeps this class loadable where android.os.Build is absent; any failure
            // yields null.
            val value = try {
                Class
                    .forName("android.os.Build\$VERSION")
                    .getField("SDK_INT")
                    .get(null) as? Int
            } catch (thr: Throwable) {
                null
            }
            // Zero or negative levels are treated the same as unreadable.
            if (value != null && value > 0) value else null
        }
    }
}
