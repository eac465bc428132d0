package unnamed;

/**
 * Named only by Resolver, which never reads it.
 */
public interface ResolveSource {
}
