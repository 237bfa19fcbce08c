/*
 * Declaration order fixes the ordinals: INFO 0, ENTER_KEY 1, SUCCESS 2.
 */
package app.e2ee.host

/** The steps of the host's enable-encryption dialog: the info page, entering the key, and done. */
enum class E2eeHostState {
    INFO,
    ENTER_KEY,
    SUCCESS
}
