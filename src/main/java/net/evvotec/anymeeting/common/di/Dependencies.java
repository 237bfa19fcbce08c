/*
 * Memberless marker type; HasDependencies maps its subtypes' classes to instances.
 */
package net.evvotec.anymeeting.common.di;

public interface Dependencies {
}
