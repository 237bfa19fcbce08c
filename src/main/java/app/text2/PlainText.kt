/*
 * Wraps a literal string that resolves unchanged, without any resource lookup.
 */
package app.text2

open class PlainText(val string: String) : ResourceText2()
