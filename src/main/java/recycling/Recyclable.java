package recycling;

/**
 * An object that ObjectPool.store accepts.
 */
public interface Recyclable {
}
