/*
 * Declares the single injection entry point that Hilt_MainActivity.inject calls on the generated
 * component.
 */
package net.evvotec.anymeeting.ui;

public interface MainActivityComponent {
    void injectMainActivity(MainActivity mainActivity);
}
