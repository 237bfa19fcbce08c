/*
 * Keeps one JoinDependencies instance passed at construction and returns it. ProviderFactory reads
 * it in its default case.
 */
package di;

import net.evvotec.anymeeting.join.api.JoinDependencies;

public final class JoinDependenciesHolder {
    private final JoinDependencies dependencies;

    public JoinDependenciesHolder(JoinDependencies joinDependencies) {
        this.dependencies = joinDependencies;
    }

    public final JoinDependencies getDependencies() {
        return this.dependencies;
    }
}
