/*
 * Resolves a source within a context to a Resolution, or to null; EMPTY returns null for every
 * input.
 */
package unnamed;

import javax.annotation.Nullable;

public interface Resolver {
    Resolver EMPTY = new Resolver() {
        @Override
        public Resolution resolve(ResolveSource source, ResolveContext context) {
            return null;
        }
    };

    @Nullable
    Resolution resolve(ResolveSource source, ResolveContext context);
}
