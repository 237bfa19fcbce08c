/*
 * Injection hook called by Hilt_HomeFragment.inject after the fragment attaches; it takes no
 * argument.
 */
package net.evvotec.anymeeting.ui.features.home;

public interface HomeComponent {
    void inject();
}
