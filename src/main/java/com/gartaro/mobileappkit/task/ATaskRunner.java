/*
 * Adds task bookkeeping to the lifecycle observer: a set of pending tasks and a map of keyed
 * queues. Whenever the observed state changes and errorMode is set to something other than OFF, a
 * state below started triggers clearPending.
 */
package com.gartaro.mobileappkit.task;

import androidx.appcompat.app.d0_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public abstract class ATaskRunner<T extends ATaskRunner<T>> extends ALifecycleObserver<T> {

    /**
     * Unchecked, so methods can throw it without declaring it.
     */
    public static class TaskCancelledException extends RuntimeException{

    }

    public enum ConflictPolicy{
        IGNORE_IF_RUNNING,
        REPLACE_PENDING,
        CANCEL_RUNNING_REPLACE_PENDING
    }

    public enum ErrorMode{
        OFF,
        ON_SILENT,
        ON_THROW
    }

    protected abstract static class TaskHandle{
    }

    protected abstract static class TaskSlot extends TaskHandle{

        static ConflictPolicy policyOf(TaskSlot aSlot){
            throw null;
        }

    };


    private HashSet pendingTasks=new HashSet();
    private HashMap keyedQueues=new HashMap();

    private ErrorMode errorMode;

    @Override
    protected void onStateChanged(LifecycleState oldState, LifecycleState newState) {
        // A null errorMode is treated the same as OFF, leaving pending work untouched.
        if ( errorMode != null && errorMode != ErrorMode.OFF ){
            if ( ! isStartedOrLater() ){
                clearPending();
            }
        }
    }



    public void clearPending(){
        Iterator aTaskIterator=this.pendingTasks.iterator();
        if ( aTaskIterator.hasNext() ){
            d0_2.a(aTaskIterator.next());
            throw null;
        }
        for ( Object aKeyedQueue:keyedQueues.values() ){
            // Each map value is cast to ArrayList, so storing any other type fails here with
            // ClassCastException.
            ArrayList aQueue=(ArrayList)aKeyedQueue;
            boolean foundRunning=false;
            // Iterates a copy so that removing from aQueue inside the loop does not throw
            // ConcurrentModificationException.
            for ( Object aQueuedTask:new ArrayList(aQueue) ){
                d0_2.a(aQueuedTask);
                if ( ! foundRunning ){
                    throw null;
                }
                if ( TaskSlot.policyOf(null) != ConflictPolicy.REPLACE_PENDING ){
                    aQueue.remove(aQueuedTask);
                }
                foundRunning=true;
            }
        }
    }

}
