/*
 * Wraps a literal string that resolve returns as is.
 */
package net.evvotec.anymeeting.extensions.ui.resources

open class StringObjectWrapper(val string: String) : StringWrapper()
