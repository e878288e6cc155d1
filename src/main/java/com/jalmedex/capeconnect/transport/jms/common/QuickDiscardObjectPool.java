package com.jalmedex.capeconnect.transport.jms.common;

/**
 * An object pool that, when one object comes back bad, discards all the objects
 * it keeps as well, since they are likely to have gone bad the same way.
 */
public abstract class QuickDiscardObjectPool extends BasicObjectPool {

    /**
     * Creates an empty pool.
     * @param aMaxSize how many objects the pool keeps at most
     */
    public QuickDiscardObjectPool(int aMaxSize) {
        super(aMaxSize);
    }

    /**
     * Gives back an object taken out before. A bad one is disposed of together
     * with every object in the pool.
     * @param anObject the object
     * @param isGood false if the object should not be used again
     */
    public void returnObj(Object anObject, boolean isGood) {
        if (anObject != null && !isGood) {
            clear();
        }
        super.returnObj(anObject, isGood);
    }
}
