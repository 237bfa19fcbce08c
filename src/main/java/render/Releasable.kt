/*
 * One call, release, frees the renderer the view holds.
 */
package render

/**
 * A video view that holds a renderer until it is released.
 */
interface Releasable {
    fun release()
}
