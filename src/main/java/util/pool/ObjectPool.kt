package util.pool

/**
 * A simple object pool that stores your poolable in an array based stack collection.
 *
 * @constructor Creates a pool of the specified [maxSize].
 *
 * @param maxSize the maximum pool's objects quantity.
 *
 */
open class ObjectPool<T : Any> @JvmOverloads constructor(maxSize: Int = 256) {
    init {
        require(maxSize > 0) { "The max pool size must be > 0" }
    }

    /**
     * Array-backed stack: slots 0 until size hold pooled objects, and the top is at size - 1.
     */
    private val items: Array<Any?> = arrayOfNulls<Any?>(maxSize)
    private var size = 0

    /**
     * Gets an instance from the pool if available.
     */
    open fun acquire(): T? = if (size > 0) {
        --size
        val item = items[size] as T
        // Clears the slot so the pool no longer references an object it has handed out.
        items[size] = null
        item
    } else {
        null
    }

    /**
     * Puts the specified [item] in the pool if there is room left.
     *
     * Note: unlike [release], does not check whether the item is already in the pool.
     */
    open fun store(item: T) {
        if (size < items.size) {
            items[size] = item
            size++
        }
    }

    /**
     * Puts the specified [instance] in the pool. Call only with discarded instances!
     *
     * Note: releasing an instance that is already in the pool throws an [IllegalStateException].
     */
    open fun release(instance: T): Boolean {
        // If in the pool, throw exception
        var exists = false
        val count = size
        val pooled: Array<Any?> = items
        // Identity scan over pooled slots only, costing O(size) per release.
        for (i in 0 until count) {
            if (pooled[i] === instance) {
                exists = true
                break
            }
        }
        check(!exists) { "Already in the pool!" }

        // If not enough space to store the item, ignore it
        if (size < items.size) {
            items[size] = instance
            size++
            return true
        }

        // When the pool is full, the instance is not kept and the caller is told so by false.
        return false
    }
}
