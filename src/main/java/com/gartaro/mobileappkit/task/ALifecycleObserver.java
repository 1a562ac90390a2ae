/*
 * Mirrors a LifecycleOwner's state in its own LifecycleState enum. Each androidx callback
 * annotated with OnLifecycleEvent calls one moveTo method, which passes a target state to
 * setLifecycleState. That method records the old and new state, then calls the onStateChanged hook
 * that subclasses override. Pause and stop step back down, to STARTED and CREATED. The enum's
 * declaration order is its ordering, with transitional substates placed between the stable states
 * they lead to.
 */
package com.gartaro.mobileappkit.task;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.support.Logger;

public abstract class ALifecycleObserver<T extends ALifecycleObserver<T>> implements LifecycleObserver{

    /**
     * When true, each setLifecycleState call logs the old and new state at debug level; as a
     * boolean field it starts false.
     */
    private boolean loggingEnabled;

    public enum LifecycleState {
        /*sub */DESTROYED(Lifecycle.State.DESTROYED,false),

        INITIALISED(Lifecycle.State.INITIALIZED,false),
        /*sub */BEING_CREATED(Lifecycle.State.INITIALIZED,true),

        CREATED(Lifecycle.State.CREATED,false),
        /*sub */BEING_RESTARTED(Lifecycle.State.CREATED,true),
        /*sub */BEING_STARTED(Lifecycle.State.CREATED,true),

        STARTED(Lifecycle.State.STARTED, false),
        /*sub */BEING_RESUMED(Lifecycle.State.STARTED,true),

        RESUMED(Lifecycle.State.RESUMED,false);

        /**
         * The androidx state each constant corresponds to; a substate shares its surrounding
         * stable state, e.g. BEING_STARTED maps to CREATED.
         */
        private Lifecycle.State mappedState;
        protected boolean transitional;
        LifecycleState(Lifecycle.State mappedState,boolean transitional){
            this.mappedState=mappedState;
            this.transitional=transitional;
        }

        /**
         * Compares declaration order, and a null argument gives false; e.g. RESUMED (ordinal 8) is
         * at or after STARTED (ordinal 6), while CREATED (3) is not.
         */
        protected boolean isAtOrAfter(LifecycleState aState){
            if ( aState == null ) return false;
            return ordinal() >= aState.ordinal();
        }
    }

    protected LifecycleState previousState;
    protected LifecycleState currentState;

    /**
     * True for every transitional substate as well as STARTED and RESUMED, so BEING_CREATED counts
     * but CREATED does not; currentState must already be set, as it starts null.
     */
    protected boolean isStartedOrLater(){
        return currentState.transitional || currentState.isAtOrAfter(LifecycleState.STARTED);
    }

    public ALifecycleObserver moveToCreated(){
        setLifecycleState(LifecycleState.CREATED);
        return this;
    }
    public ALifecycleObserver moveToDestroyed(){
        setLifecycleState(LifecycleState.DESTROYED);
        return this;
    }
    /**
     * Pausing only leaves RESUMED, so the state drops back to STARTED.
     */
    public ALifecycleObserver moveToPaused(){
        setLifecycleState(LifecycleState.STARTED);
        return this;
    }
    public ALifecycleObserver moveToResumed(){
        setLifecycleState(LifecycleState.RESUMED);
        return this;
    }
    public ALifecycleObserver moveToStarted(){
        setLifecycleState(LifecycleState.STARTED);
        return this;
    }
    public ALifecycleObserver moveToStopped(){
        setLifecycleState(LifecycleState.CREATED);
        return this;
    }

    protected void onStateChanged(LifecycleState oldState, LifecycleState newState){ }

    @androidx.lifecycle.OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_CREATE)
    public void onLifecycleOwnerCreated(LifecycleOwner source){
        moveToCreated();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onLifecycleOwnerDestroy(LifecycleOwner source){
        moveToDestroyed();
    }
    @androidx.lifecycle.OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onLifecycleOwnerPause(LifecycleOwner source){
        moveToPaused();
    }
    @androidx.lifecycle.OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onLifecycleOwnerStarted(LifecycleOwner source){
        moveToStarted();
    }
    @androidx.lifecycle.OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onLifecycleOwnerStop(LifecycleOwner source){
        moveToStopped();
    }

    @androidx.lifecycle.OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onLifecycleResumed(LifecycleOwner source){ moveToResumed(); }

    protected void setLifecycleState(LifecycleState aNewState){
        if ( loggingEnabled ){
            Logger.debug("ALifecycleObserver","setLifecycleState: "+currentState+" -> "+aNewState);
        }
        // Saved before currentState is overwritten so the hook receives the old value; setting the
        // same state again still fires the hook.
        previousState=currentState;
        currentState=aNewState;
        onStateChanged(previousState,aNewState);
    }

}
