/*
 * Checks that Resolver.EMPTY gives null when both arguments are null.
 */
package unnamed;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ResolverTest {

    @Test
    public void emptyResolverResolvesToNull() {
        assertNull(Resolver.EMPTY.resolve(null, null));
    }
}
