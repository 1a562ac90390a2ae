package com.gartaro.arcolis.ui

import app.ui.adapter.FixtureDrawer
import evsalio.AppProjectAgent
import evsalio.CameraModel
import evsalio.EffectEditorState
import evsalio.EffectPlayer
import evsalio.HardwareModel
import evsalio.PreferenceStore
import evsalio.SslProfileManager
import android.content.Context
import android.graphics.Point
import app.calendar.ObservableLinkedHashMap
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import com.gartaro.mobileappkit.cloud.CloudAgent
import fixture.FixtureComponent
import fixture.FixturePaints
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.projectsync.ProjectSyncer
import navigation.Screen
import tracking.TrackingEvent
import java.util.HashMap

abstract class AArcolisPresenter<V : AlertDisplay>(protected val view: V) {

    /**
     * Whether the presenter is currently started
     */
    protected var isStarted:Boolean = false
        private set

    /**
     * Internal check variable so we can verify that the parent has been called
     */
    private var parentCalled = false

    // a generic alert method that just uses string resources
    protected fun displayError(titleResource: Int, messageResource: Int, e: Throwable? = null) {
        view.displayAlertFromResource(titleResource, messageResource, e)
    }

    protected fun displayMessage(titleResource: Int, message: String) {
        view.displayAlertFromString(titleResource, message)
    }

    /**
     * Application component used to access the data graph
     */
    private val appComponent
        get() = application.evsaLio

    /**
     * The application object which can be used to access application context
     */
    private val application
        get() = ArcolisDesignerApplication.instance

    //************************************************************************
    //************************************************************************
    // Repositories
    //************************************************************************
    //************************************************************************
    /**
     * Project manager repository
     */
    val projectRepository: AppProjectAgent
        get() = appComponent.agentController

    //************************************************************************
    //************************************************************************
    // Services
    //************************************************************************
    //************************************************************************
    /**
     * Access to context
     */
    val context: Context
        get() = application

    /**
     * Application preferences service
     */
    val preferences: CameraModel
        get() = appComponent.camera

    /**
     * Cloud service
     */
    val cloudService: CloudAgent
        get() = appComponent.cloudAgent

    /**
     * Reporter service
     */
    val resourceProvider: HardwareModel
        get() = appComponent.reporter

    /**
     * Network monitor service
     */
    val networkMonitor: FixturePaints
        get() = appComponent.deviceInfo

    /**
     * Licence manager service
     */
    val licenseManager: PreferenceStore
        get() = appComponent.settings

    /**
     * Session store service
     */
    val sessionStore: SslProfileManager
        get() = appComponent.notifier

    //************************************************************************
    //************************************************************************
    // Current project
    //************************************************************************
    //************************************************************************
    /**
     * Current project manager
     */
    val currentProject: ProjectSyncer
        get() = appComponent.cloudSync

    /**
     * Model event bus used to communicate between activities (usually passing
     * the currently loaded project)
     */
    val eventBus: EffectEditorState
        get() = appComponent.userSession

    //************************************************************************
    // Lifecycle callback functions
    //************************************************************************
    /**
     * Called when the view is being created - presumably from an activity called onCreate
     * as part of the lifecycle
     *
     * This function must be overridden to carry out initialisation. You must call the super class
     * otherwise you will get an exception!
     */
    protected open fun onCreated() {
        // Setting the flag is what invokeParentCall checks. An override that skips super makes it
        // throw.
        parentCalled = true
    }

    /**
     * Called when the view is being destroyed (from an activity, presumably onDestroy)
     *
     * This function must be overridden if you want any code to be called when the view
     * is being destroyed. Note that after this point the base class will have disposed of
     * any database observers/observables automatically, but you may have connections to other
     * components that need shutting down so this is when.
     *
     * You must call the super class otherwise you will get an exception!
     */
    protected open fun onDestroyed() {
        parentCalled = true
    }

    protected open fun onStarted() {
        parentCalled = true
    }

    protected open fun onResumed() {
        parentCalled = true
    }

    protected open fun onStopped() {
        parentCalled = true
    }

    // called when an event is received on the bus
    protected open fun onEvent(event: EffectEditorState.EventType) {
        parentCalled = true
        // Only HIDE_ALL_POP_UPS is handled here; overrides handle the other events.
        if (event == EffectEditorState.EventType.HIDE_ALL_POP_UPS) view.hideAllPopups()
    }

    protected fun onPlaybackStateChanged(state: EffectPlayer.PlayerState) {
        // Any state other than PLAYING counts as not playing.
        isPlaying(state == EffectPlayer.PlayerState.PLAYING)
    }

    open fun onScreenChanged(screen: Screen) {}




    //************************************************************************
    //************************************************************************
    // All Presenters with a View should be called by an activity and follow
    // a similar lifecycle that follow
    //************************************************************************
    //************************************************************************

    fun create2() {
        isStarted = false
        invokeParentCall("onCreate", ::onCreated)
    }

    fun destroy() {
        isStarted = false
        // Cancels every pending Single and Observable before onDestroy, so their callbacks are not
        // delivered after this point. A disposed CompositeDisposable also disposes anything added
        // to it later, at once.
        disposables.dispose()
        invokeParentCall("onDestroy", ::onDestroyed)
    }

    fun start() {
        // isStarted is already true when onStarted runs.
        isStarted = true
        invokeParentCall("onStart", ::onStarted)
        // Each bus event goes through invokeParentCall too, so an override of onEvent must call
        // super like the lifecycle functions.
        eventBus.observeEvents(this) {
            event -> invokeParentCall("onEvent") { onEvent(event) }
        }
    }

    fun resume() {
        invokeParentCall("onResume", ::onResumed)
    }

    fun stop() {
        isStarted = false
        // Observers are removed before onStop, so no bus event arrives during or after it.
        eventBus.removeObservers(this)
        invokeParentCall("onStop", ::onStopped)
    }

    fun reportTagPosition(
        tag: TrackingEvent,
        position: Point,
    ) {
        eventBus.postTagPosition(Pair(tag, position))
    }

    protected fun hideAllPopups() {
        eventBus.postEvent(EffectEditorState.EventType.HIDE_ALL_POP_UPS)
    }

    protected fun isPlaying(playing: Boolean) {
        eventBus.setPlaying(playing)
    }



    // some internal checking here to make sure that the parent class function is always called!
    private fun invokeParentCall(parentName: String, callParent: () -> Unit) {
        // Clear the flag before each callback so that only an override reaching the base function,
        // which sets it back to true, avoids the exception below.
        parentCalled = false
        callParent()
        if (! parentCalled) throw RuntimeException("Parent function for \"$parentName\" not called - did you call the super class?")
    }

    private var currentTask: Task? = null
    private val taskQueue = ArrayList<Task>()

    class Task(
        val value: Any?,
        val emitter: () -> Any?,
        val onSuccess: (Any?) -> Unit,
        val onError: (Throwable) -> Unit
    )

    /**
     * Runs the function as a single on a separate thread, one task at a time, and returns
     * the result back on the main/UI thread. While a task is running, new tasks are queued;
     * a queued task with the same non-null query value is replaced by the new one.
     *
     * @param queryValue Value used to replace an already queued task
     * @param emitterFunction The function that generates the result
     * @param onSuccessFunction The function called with a non-null result
     * @param onErrorFunction The function to be called when an error has been generated somewhere
     */
        protected fun runSerialisedSingleWithDisposable(
        queryValue: Any? = null,
        emitterFunction: () -> Any?,
        onSuccessFunction: (Any?) -> Unit,
        onErrorFunction: (Throwable) -> Unit,
    ) {
        val task = Task(queryValue, emitterFunction, onSuccessFunction, onErrorFunction)
        // The running task is never replaced. With a non-null query value, the first queued task
        // with an equal value is swapped in place and keeps its queue position; otherwise the task
        // is appended. Example: queue [A(1), B(2)] plus C(1) gives [C(1), B(2)]. A null value
        // always appends.
        when {
            (currentTask == null) -> startTask(task)
            ((queryValue==null) || (! replaceQueuedTask(queryValue, task))) -> taskQueue.add(task)
        }

    }

    private fun startTask(task: Task) {
        currentTask = task
        // onTaskComplete runs after either callback on the main thread, so the next queued task
        // starts only once this one has finished. A null emitter result arrives as an error, never
        // at onSuccess.
        runSingle(task.emitter, { response -> response?.let { task.onSuccess(response) }; onTaskComplete() }, { throwable -> task.onError(throwable); onTaskComplete() })
    }

    private fun onTaskComplete() {
        when {
            (taskQueue.size > 0) -> { val task = taskQueue.removeAt(0); startTask(task) }
            else -> currentTask = null
        }
    }

    private fun replaceQueuedTask(queryValue: Any, task: Task): Boolean {
        // forEachIndexed is inline, so the return true below leaves replaceQueuedTask itself at
        // the first match.
        taskQueue.forEachIndexed { index, queuedTask -> run {
            if (queuedTask.value == queryValue) {
                taskQueue[index] = task
                return true
            }
        }}
        return false
    }

    /**
     * Runs the function through [runSerialisedSingleWithDisposable]
     */
    protected fun runDatabaseFunctionAsync(
        queryValue: Any? = null,
        emitterFunction: () -> Any?,
        onSuccessFunction: (Any?) -> Unit,
        onErrorFunction: (Throwable) -> Unit,
    ) { runSerialisedSingleWithDisposable(queryValue, emitterFunction, onSuccessFunction, onErrorFunction) }

    /**
     * Run the function on the current (probably main) thread and return its result
     */
    protected
    /**
     * Runs on the caller's thread with no scheduling, error wrapping or disposal, so exceptions
     * reach the caller directly.
     */
    fun runSynchronously(emitterFunction: () -> Any?): Any? { return emitterFunction() }

    /**
     * Basic data loading function to call a function that executes as an observable on a
     * separate thread and then returns the result back on the main/UI thread where it will call
     * all of the functions that have subscribed to it
     *
     * @param emitterFunction The function that generates the values, passing each one to the given callback
     * @param onUpdateFunction The function that should be called with any resulting value
     * @param onErrorFunction The function to be called when an error has been generated somewhere
     * @param onCompleteFunction The function called when the observable has completed
     */
    protected fun subscribeEmitter(
        emitterFunction: ((Any)->Unit) -> Any?,
        onUpdateFunction: (Any?) -> Unit,
        onErrorFunction: (Throwable) -> Unit,
        onCompleteFunction:() -> Unit,
    ) {
        subscribeObservable(createObservable(emitterFunction), onUpdateFunction, onErrorFunction, onCompleteFunction)
    }

    protected fun subscribeObservable(
        observable: Observable<Any>,
        onNextFunction: ((Any?) -> Unit)?,
        onErrorFunction: ((Throwable) -> Unit)?,
        onEndFunction: (() -> Unit)?,
    ) {
        // Work runs on the io scheduler and results arrive on the main thread. Null callbacks are
        // skipped. The subscription is kept so that destroy cancels it.
        addDisposable(observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onNextFunction?.invoke(it) },
                { onErrorFunction?.invoke(it) },
                { onEndFunction?.invoke()
                }
            ))
    }

    protected fun runSingle(
        emitterFunction: () -> Any?,
        onSuccessFunction: (Any?) -> Unit,
        onErrorFunction: (Throwable) -> Unit,
    ) {
        subscribeSingle(createSingle(emitterFunction), onErrorFunction, onSuccessFunction)
    }

    private fun subscribeSingle(
        single: Single<Any>,
        onErrorFunction: (Throwable) -> Unit,
        onSuccessFunction: (Any?) -> Unit,
    ) {
        addDisposable(single
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onSuccessFunction(it) },
                { onErrorFunction(it) }
            ))

    }

    private fun createObservable(emitterFunction: ((Any) -> Unit) -> Any?): Observable<Any> {
        return Observable.create<Any> { emitter -> emitResult(emitterFunction, emitter) }
    }

    private fun emitResult(emitterFunction: ((Any) -> Unit) -> Any?, emitter: ObservableEmitter<Any>) {
        try {
            val result = emitterFunction { update ->
                emitter.onNext(update)
            }
            // Returning a Throwable signals failure without throwing. Any other return value,
            // including null, completes the stream. Updates go out through onNext on the io thread
            // and are observed on the main thread.
            if (result is Throwable) {
                emitter.onError(result)
            } else {
                emitter.onComplete()
            }
        } catch (e: Throwable) {
            emitter.onError(e)
        }
    }

    private fun createSingle(emitterFunction: () -> Any?): Single<Any> {
        return Single.create { emitter ->
            emitSingleResult(emitterFunction, emitter)
        }
    }

    private fun emitSingleResult(function: () -> Any?, emitter: SingleEmitter<Any>) {
        try {
            val result = function()
            when (result) {
                is Throwable? -> {
                    if (result != null)
                        emitter.onError(result)
                    else
                        emitter.onError(Exception("null result returned"))
                }
                else -> {
                    result?.let { emitter.onSuccess(it) } ?: emitter.onError(Exception("null result returned"))
                }
            }


        } catch (e: Throwable) {
            emitter.onError(e)
        }
    }


    private val disposables = CompositeDisposable()
    private fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    protected fun buildComponentMap(fixtureComponentMap: ObservableLinkedHashMap<Any, FixtureComponent>): HashMap<Any, FixtureDrawer> {
        val mapFixturesToImages = HashMap<Any, FixtureDrawer>(fixtureComponentMap.size)
        fixtureComponentMap.values.forEach { fixtureComponent ->
            mapFixturesToImages[fixtureComponent.fixture] = FixtureDrawer(fixtureComponent, resourceProvider)
        }
        return mapFixturesToImages
    }
}
