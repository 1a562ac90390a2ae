package app.projectscreen

import app.project.Project
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import com.gartaro.arcolis.ui.AArcolisPresenter
import com.gartaro.mobileappkit.cloud.CloudAgent
import com.gartaro.mobileappkit.cloud.model.User
import app.lighting.convert.EffectsParser
import k4.Screen
import app.projectsync.SyncMode
import m.ProjectFeatures
import evsalio.AppProjectAgent
import java.util.ArrayList
import java.util.Calendar

class ProjectsPresenter(view: ProjectScreenFragment) : AArcolisPresenter<ProjectScreenFragment>(view) {

    private var editMode: Boolean = false
    private var user: User? = null
    /**
     * This listener ignores all login events. It is only handed to the view by initCloud.
     */
    private val callback = object : CloudAgent.AuthorisationResultListener {
        override fun onLoginStarted() {}
        override fun onCloudLoginFail(e: Throwable) {}
        override fun onLogOut() {}
    }

    private fun openProject(projectId: Long) {
        // Waits for any running sync to finish before selecting the project and switching screens.
        projectSyncer.runWhenIdle {
            eventBus.selectProject(projectId)
            view.showScreen(Screen.Project)
        }
    }

    fun selectProject(project: Project) {
        // Clears the current selection first, so the previous project is not shown while the new
        // one opens.
        eventBus.setSelectedProject(null)
        openProject(project.id)
    }

    fun deleteProject(project: Project, ignoreConfirmation: Boolean = false) {
        if (ignoreConfirmation) {
            runInBackground(
                    task = { currentProject.delete(project) },
                    onSuccess = { _: Boolean ->
                        view.removeProject(project)
                        projectSyncer.requestSync()
                    },
                    onError = { throwable ->
                        reportError(R.string.error_title_unable_to_delete_project, R.string.error_message_unable_to_delete_project, throwable)
                    }
            )
        } else {
            // The dialog's accept action re-enters with ignoreConfirmation set, so deletion only
            // runs after the user confirms.
            view.showConfirmation(
                    titleMessage = R.string.project_screen_delete_project_dialog_title,
                    message = R.string.project_screen_delete_project_dialog_message,
                    acceptText = R.string.project_delete_positive,
                    onAccept = { deleteProject(project, true) },
                    cancelText = R.string.project_delete_negative
            )
        }
    }

    fun duplicateProject(project: Project) {
        runAsync({ currentProject.loadProject(project.id) }, { duplicateProject: Project? ->
            if (duplicateProject != null) {
                // The copy gets a new name and date and is stored as a separate project
                duplicateProject.cloudId = null
                // The copy's name is built from the project_duplicate_copy string around the
                // loaded name.
                duplicateProject.name = ArcolisDesignerApplication.getInstance().getString(R.string.project_duplicate_copy, duplicateProject.name)
                duplicateProject.lastChanged = Calendar.getInstance()
                saveProject(duplicateProject)
            }
        }, { throwable -> throwable.printStackTrace() })
    }

    private fun loadProjectsWith(onSuccess: (ArrayList<Project>) -> Unit, onError: (Throwable) -> Unit) {
        runInBackground(
                task = { currentProject.listSparseProjects() },
                onSuccess = { projectList -> onSuccess(projectList) },
                onError = { throwable -> onError(throwable) }
        )
    }

    private fun loadProjects() {
        loadProjectsWith({ projectList ->
            val features = currentProject.listOfFeatures
            // Features are read when the list arrives, not when the load starts.
            view.setProjects(projectList, features)
        }, { reportError(R.string.error_title_unable_to_load_projects, R.string.error_message_unable_to_load_projects, it) })
    }

    private fun saveProject(project: Project) {
        // A null copy updates nothing and requests no sync.
        runAsync({ currentProject.getCopy(project) }, {
            if (it != null) {
                view.updateProject(it)
                projectSyncer.requestSync()
            }
        }, { throwable -> throwable.printStackTrace() })
    }

    fun createProject(originalName: String) {
        val projectNameValidation = validateProjectName(originalName)
        if (projectNameValidation != null) {
            // Looks up the project id by the trimmed name, then opens that project.
            runInBackground(
                    task = { currentProject.getProjectIdByName(projectNameValidation) },
                    onSuccess = { projectId: Long -> openProject(projectId) },
                    onError = { throwable ->
                        reportError(R.string.error_title_unable_to_create_project, R.string.error_message_unable_to_create_project, throwable)
                    }
            )
        }
    }

    // Returns the trimmed name, or null after reporting an error if it is blank
    private fun validateProjectName(name: String): String? {
        val trimmedName = name.trim()
        if (trimmedName.isBlank()) {
            reportError(R.string.error_title_blank_project_name, R.string.error_message_blank_project_name)
            return null
        }
        return trimmedName
    }

    fun renameProject(project: Project, editedName: String) {
        val renameValidation = validateProjectName(editedName)
        if (renameValidation != null) {
            runAsync({ currentProject.renameProject(project, renameValidation) }, { _: Boolean ->
                project.status = Project.Status.STATUS_LOCAL
                view.updateProject(project)
                projectSyncer.requestSync()
            }, { throwable ->
                reportError(R.string.error_title_unable_to_edit_project_name, R.string.error_message_unable_to_edit_project_name, throwable)
            })
        }
    }

    private fun applyUser(user: User?) {
        this.user = user
        view.updateCloudUser(user)
    }

    fun showProgress() {
        projectSyncer.requestSync()
    }

    fun refreshView() {
        view.showAddProjectDialog()
    }

    override fun onStarted() {
        super.onStarted()
        view.initCloud(cloudService, callback)
    }

    override fun onResumed() {
        super.onResumed()
        // The event bus is reset before projects load and the user is observed, so those start
        // from a clean state.
        eventBus.reset()
        loadProjects()
        eventBus.observeUser(this, true) { user -> applyUser(user) }
        val assetManager = ArcolisDesignerApplication.getInstance().assets
        // The asset stream is opened on the calling thread and parsed in the background. A null
        // result becomes an empty effects list.
        val open = assetManager.open("arcolis_effects.xml")
        runAsync({ EffectsParser.parse(open) }, { list ->
            eventBus.setProgrammedEffects(list ?: ArrayList())
        }, {
            reportError(R.string.wizard_screen_programmed_effects_error_title, R.string.wizard_screen_programmed_effects_error_description, it)
        })
        currentProject.setListener(object : AppProjectAgent.SyncCallbacks {
            // The spinner stops on every result, but projects reload only when the sync changed
            // something.
            override fun onResult(resultType: SyncMode, projectChanged: Boolean) {
                view.setRefreshing(false)
                if (projectChanged) {
                    loadProjects()
                }
            }

            override fun onCancel() {
                view.setRefreshing(true)
            }

            override fun showDialog(title: Int, message: Int, text: String?, acceptText: Int, positiveAction: () -> Unit, cancelText: Int?, onCancel: (() -> Unit)?) {
                view.showConfirmation(
                        title,
                        message,
                        text,
                        acceptText,
                        positiveAction,
                        cancelText ?: 0,
                        onCancel
                )
            }
        })
        // Auto-sync runs only between resume and stop.
        projectSyncer.isAutoSyncEnabled = true
    }

    override fun onStopped() {
        super.onStopped()
        projectSyncer.isAutoSyncEnabled = false
    }

    fun onProjectSelected(project: Project) {
    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    fun onEditClicked() {
        // The edit mode toggles against the flag set through setEditMode. A user who is not logged
        // in is sent to cloud login instead.
        if (cloudService.isLoggedIn) view.setEditMode(!editMode)
        else view.startCloudLogin(cloudService)
    }

    fun removeLocalProjects() {
        // Logout happens before the dialog is shown, so it takes effect whether the user accepts
        // or cancels.
        cloudService.logOut()
        view.showConfirmation(
                titleMessage = R.string.remove_local_projects_dialog_title,
                message = R.string.remove_local_projects_dialog_message,
                acceptText = R.string.remove_local_projects_dialog_accept,
                onAccept = {
                    currentProject.markProjectsForDeletion(true)
                    val list = currentProject.listSparseProjects()
                    view.setProjects(list ?: ArrayList(), ProjectFeatures())
                },
                cancelText = R.string.remove_local_projects_dialog_cancel
        )
    }

    companion object
}
