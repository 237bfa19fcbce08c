/*
 * Declares a no-argument inject hook for the login fragment's component.
 */
package net.evvotec.anymeeting.ui.features.login;

public interface LoginFragmentComponent {
    void inject();
}
