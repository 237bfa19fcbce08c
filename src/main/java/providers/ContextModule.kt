/*
 * Wraps an Android Context for the providers that take it.
 */
package providers

import android.content.Context

class ContextModule(val context: Context)
