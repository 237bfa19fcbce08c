/*
 * Injection entry point that the service's generated component exposes for AuthenticationService.
 */
package net.evvotec.anymeeting.ui.service.auth;

public interface AuthenticationServiceInjector {
    void inject(AuthenticationService service);
}
