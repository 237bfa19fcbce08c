/*
 * Defines a file-private function object that takes no arguments and does nothing.
 */
package app.util

private object UnitSupplier : () -> Unit {
    override fun invoke() {
    }
}
