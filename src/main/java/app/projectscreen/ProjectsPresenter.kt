/*
 * Presenter for the project list screen: it lists, creates, renames, duplicates and deletes
 * projects through projectRepository and pushes each result to the ProjectScreenFragment.
 * Repository work goes through runSingle, with one success handler and one error handler; failures
 * become displayError calls with resource strings. Deleting, duplicating and renaming each end
 * with currentProject.requestImmediateSync. onResumed resets the event bus, reloads the list,
 * watches the cloud user, parses the bundled effects, installs the sync listener and turns auto
 * sync on; onStopped turns auto sync off again. Opening a project waits for the current sync to
 * finish before the screen changes.
 */
package app.projectscreen

import app.project.Project
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import com.gartaro.arcolis.ui.AArcolisPresenter
import com.gartaro.mobileappkit.cloud.CloudAgent
import com.gartaro.mobileappkit.cloud.model.User
import app.lighting.convert.EffectsParser
import navigation.Screen
import app.projectsync.SyncMode
import android.util.LongSparseArray
import effect.BaseEffect
import evsalio.AppProjectAgent
import java.util.ArrayList
import java.util.Calendar

class ProjectsPresenter(view: ProjectScreenFragment) : AArcolisPresenter<ProjectScreenFragment>(view) {

    /**
     * Changed only by setEditMode; onEditClicked reads it to decide whether the login popup
     * becomes visible.
     */
    private var editMode: Boolean = false
    /**
     * Written by applyUser from the event bus user stream; no other code here reads it.
     */
    private var user: User? = null
    /**
     * This listener ignores all login events. It is only handed to the view by
     * startCloudAuthorisation.
     */
    private val callback = object : CloudAgent.AuthorisationResultListener {
        override fun onLoginStarted() {}
        override fun onCloudLoginFail(e: Throwable) {}
        override fun onLogOut() {}
    }

    /**
     * The selection and the screen switch run inside runAfterSync, so a project opens only after
     * the running sync of the current project has finished.
     */
    private fun openProject(projectId: Long) {
        currentProject.runAfterSync {
            eventBus.selectProject(projectId)
            view.displayScreen(Screen.Project)
        }
    }

    fun selectProject(project: Project) {
        // The current project is cleared first, so the previous project is not kept while the
        // chosen one opens.
        eventBus.setCurrentProject(null)
        openProject(project.id)
    }

    /**
     * Deletion takes two passes. The default call only shows a dialog, and its positive action
     * calls this method again with ignoreConfirmation true. The project leaves the view only after
     * the repository delete succeeds.
     */
    fun deleteProject(project: Project, ignoreConfirmation: Boolean = false) {
        if (ignoreConfirmation) {
            runSingle(
                    emitterFunction = { projectRepository.deleteProject(project) },
                    onSuccessFunction = { _ ->
                        view.removeProject(project)
                        currentProject.requestImmediateSync()
                    },
                    onErrorFunction = { throwable ->
                        displayError(R.string.error_title_unable_to_delete_project, R.string.error_message_unable_to_delete_project, throwable)
                    }
            )
        } else {
            view.displayResourceConfirmationDialog(
                    titleRes = R.string.project_screen_delete_project_dialog_title,
                    messageRes = R.string.project_screen_delete_project_dialog_message,
                    positiveRes = R.string.project_delete_positive,
                    positiveFunction = { deleteProject(project, true) },
                    negativeRes = R.string.project_delete_negative
            )
        }
    }

    fun duplicateProject(project: Project) {
        // A null loaded project does nothing; a failed load reports the load-projects error.
        runSingle({ projectRepository.loadProject(project.id) }, { loaded ->
            val duplicateProject = loaded as Project?
            if (duplicateProject != null) {
                // The copy gets a new name and date and is stored as a separate project
                duplicateProject.source = null
                // The resource string is a format, and the old name is its argument.
                duplicateProject.name = ArcolisDesignerApplication.getInstance().getString(R.string.project_duplicate_copy, duplicateProject.name)
                duplicateProject.lastChangedCalendar = Calendar.getInstance()
                saveProject(duplicateProject)
            }
        }, { throwable ->
            displayError(R.string.error_title_unable_to_load_projects, R.string.error_message_unable_to_load_projects, throwable)
        })
    }

    private fun loadProjectsWith(onSuccess: (ArrayList<Project>) -> Unit, onError: (Throwable) -> Unit) {
        // The repository result is cast to ArrayList<Project> before it reaches onSuccess; errors
        // are handed on unchanged.
        runSingle(
                emitterFunction = { projectRepository.listSparseProjects() },
                onSuccessFunction = { projectList -> @Suppress("UNCHECKED_CAST") onSuccess(projectList as ArrayList<Project>) },
                onErrorFunction = { throwable -> onError(throwable) }
        )
    }

    private fun loadProjects() {
        loadProjectsWith({ projectList ->
            val features = projectRepository.featureFlags
            view.setProjects(projectList, features)
        }, { displayError(R.string.error_title_unable_to_load_projects, R.string.error_message_unable_to_load_projects, it) })
    }

    private fun saveProject(project: Project) {
        // The view gets the copy returned by the repository, not the argument. A null copy skips
        // both the view update and the sync.
        runSingle({ projectRepository.getProjectCopy(project) }, {
            if (it != null) {
                view.updateProject(it as Project)
                currentProject.requestImmediateSync()
            }
        }, { throwable ->
            displayError(R.string.error_title_unable_to_create_project, R.string.error_message_unable_to_create_project, throwable)
        })
    }

    fun createProject(originalName: String) {
        // A blank name stops here after its error is shown. Otherwise the repository turns the
        // trimmed name into an id, and that project is opened; for example "  Stage  " is looked
        // up as "Stage".
        val projectNameValidation = validateProjectName(originalName)
        if (projectNameValidation != null) {
            runSingle(
                    emitterFunction = { projectRepository.getProjectIdByName(projectNameValidation) },
                    onSuccessFunction = { projectId -> openProject(projectId as Long) },
                    onErrorFunction = { throwable ->
                        displayError(R.string.error_title_unable_to_create_project, R.string.error_message_unable_to_create_project, throwable)
                    }
            )
        }
    }

    // Returns the trimmed name, or null after reporting an error if it is blank
    private fun validateProjectName(name: String): String? {
        // Trimming first means the blank check sees the trimmed text; "   " becomes "", which is
        // blank, so the error is shown and null is returned.
        val trimmedName = name.trim()
        if (trimmedName.isBlank()) {
            displayError(R.string.error_title_blank_project_name, R.string.error_message_blank_project_name)
            return null
        }
        return trimmedName
    }

    fun renameProject(project: Project, editedName: String) {
        val renameValidation = validateProjectName(editedName)
        if (renameValidation != null) {
            runSingle({ projectRepository.renameProject(project, renameValidation) }, { _ ->
                project.status = Project.ProjectStatus.STATUS_LOCAL
                view.updateProject(project)
                currentProject.requestImmediateSync()
            }, { throwable ->
                displayError(R.string.error_title_unable_to_edit_project_name, R.string.error_message_unable_to_edit_project_name, throwable)
            })
        }
    }

    private fun applyUser(user: User?) {
        this.user = user
        view.updateCloudUser(user)
    }

    fun showProgress() {
        // The refresh indicator itself is driven by the sync listener's callbacks set in
        // onResumed.
        currentProject.requestImmediateSync()
    }

    fun refreshView() {
        // Opens the add-project dialog; nothing is reloaded here.
        view.showAddProjectDialog()
    }

    // The sign-in result is registered on the fragment while it is being created; a fragment
    // refuses a registration once it has started.
    override fun onCreated() {
        super.onCreated()
        view.startCloudAuthorisation(cloudService, callback)
    }

    override fun onResumed() {
        super.onResumed()
        // The event bus is reset on every resume, before the list reload and the user
        // subscription.
        eventBus.reset()
        loadProjects()
        eventBus.observeUser(this, true) { user -> applyUser(user) }
        val assetManager = ArcolisDesignerApplication.getInstance().assets
        // The asset stream is opened on the calling thread, and only the parsing runs inside
        // runSingle. A null parse result is stored as an empty list.
        val open = assetManager.open("arcolis_effects.xml")
        runSingle({ EffectsParser.parse(open) }, { list ->
            @Suppress("UNCHECKED_CAST")
            eventBus.preProgrammedEffects = (list as ArrayList<BaseEffect>?) ?: ArrayList()
        }, {
            displayError(R.string.wizard_screen_programmed_effects_error_title, R.string.wizard_screen_programmed_effects_error_description, it)
        })
        // A new sync listener replaces the repository's listener on each resume.
        projectRepository.listener = object : AppProjectAgent.SyncCallbacks {
            override fun onResult(resultType: SyncMode, projectChanged: Boolean) {
                // Each sync result turns the refresh indicator off, but the list is reloaded only
                // when the sync changed projects.
                view.setRefreshing(false)
                if (projectChanged) {
                    loadProjects()
                }
            }

            override fun onCancel() {
                view.setRefreshing(true)
            }

            override fun showDialog(title: Int, message: Int, text: String?, acceptText: Int, positiveAction: () -> Unit, cancelText: Int?, onCancel: () -> Unit) {
                view.displayResourceConfirmationDialog(
                        title,
                        message,
                        text,
                        acceptText,
                        positiveAction,
                        cancelText ?: 0,
                        onCancel
                )
            }
        }
        // Auto sync is on only from onResumed until onStopped.
        currentProject.setAutoSyncEnabled(true)
    }

    override fun onStopped() {
        super.onStopped()
        currentProject.setAutoSyncEnabled(false)
    }

    fun onProjectSelected(project: Project) {
    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    fun onEditClicked() {
        // When signed in, the popup is shown only while edit mode is off; when signed out, the
        // cloud login starts instead.
        if (cloudService.isLoggedIn) view.setLoginPopupVisible(!editMode)
        else view.startCloudLogin(cloudService)
    }

    fun removeLocalProjects() {
        // The logout happens before the dialog opens, so it takes effect even if the user cancels.
        cloudService.logOut()
        // On confirm, projects are marked for deletion and the list is re-read directly, outside
        // runSingle. A null list becomes empty, and the view gets an empty flag array.
        view.displayResourceConfirmationDialog(
                titleRes = R.string.remove_local_projects_dialog_title,
                messageRes = R.string.remove_local_projects_dialog_message,
                positiveRes = R.string.remove_local_projects_dialog_accept,
                positiveFunction = {
                    projectRepository.markProjectsForDeletion(true)
                    val list = projectRepository.listSparseProjects()
                    view.setProjects(list ?: ArrayList(), LongSparseArray())
                },
                negativeRes = R.string.remove_local_projects_dialog_cancel
        )
    }

    companion object
}
