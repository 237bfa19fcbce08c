/*
 * Tests a connection state, returning true only when it equals STARTED.
 */
package app.analytics.meeting

import app.janus.connection.ConnectionState

internal object StartedStatePredicate : (ConnectionState) -> Boolean {
  override fun invoke(it: ConnectionState): Boolean = it == ConnectionState.STARTED
}
