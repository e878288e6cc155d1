package com.jalmedex.capeconnect.transport.jms.common;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.LinkedList;

/**
 * A pool of reusable objects. It keeps the good objects returned to it, up to
 * its maximum size, and disposes of the others.
 */
public abstract class BasicObjectPool {

    private static final Logger logger = LogControl.getLogger(BasicObjectPool.class);

    private final int maxSize;
    private final LinkedList objects = new LinkedList();

    /**
     * Creates an empty pool.
     * @param aMaxSize how many objects the pool keeps at most
     */
    public BasicObjectPool(int aMaxSize) {
        maxSize = aMaxSize;
    }

    /**
     * Takes an object out of the pool.
     * @return an object, or null when the pool is empty
     */
    public synchronized Object removeObj() {
        return objects.isEmpty() ? null : objects.removeFirst();
    }

    /**
     * Gives back an object taken out before. A good one is kept while the pool
     * has room; the others are disposed of. A null object is ignored.
     * @param anObject the object
     * @param isGood false if the object should not be used again
     */
    public void returnObj(Object anObject, boolean isGood) {
        if (anObject == null) {
            return;
        }
        synchronized (this) {
            if (isGood && objects.size() < maxSize) {
                objects.addFirst(anObject);
                return;
            }
        }
        disposeQuietly(anObject);
    }

    /**
     * Disposes of every object in the pool.
     */
    public void clear() {
        Object[] _objects;
        synchronized (this) {
            _objects = objects.toArray();
            objects.clear();
        }
        for (int i = 0; i < _objects.length; i++) {
            disposeQuietly(_objects[i]);
        }
    }

    /**
     * Frees an object that the pool does not keep.
     * @param anObject the object
     * @throws Exception if freeing fails; the failure is logged and ignored
     */
    protected abstract void dispose(Object anObject) throws Exception;

    private void disposeQuietly(Object anObject) {
        try {
            dispose(anObject);
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug("Error disposing of " + anObject, e);
            }
        }
    }
}
