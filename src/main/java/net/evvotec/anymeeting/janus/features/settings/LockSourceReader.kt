/*
 * Returns the isLocked flag of the given LockSource as is.
 */
package net.evvotec.anymeeting.janus.features.settings

import locking.LockSource

suspend fun readLockSource(source: LockSource) = source.isLocked
