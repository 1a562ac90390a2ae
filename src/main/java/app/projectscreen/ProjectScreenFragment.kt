/*
 * Shows the user's projects in a grid, together with a cloud account card and popup, and hands
 * every user action on to ProjectsPresenter. The presenter fills the grid with setProjects, then
 * keeps it current with updateProject and removeProject, which edit the projects list in place and
 * send the matching fine-grained notifications to the adapter. updateCloudUser recolours the cloud
 * card, shows or hides the account popup and turns pull-to-refresh on or off, depending on whether
 * a user is signed in. setProjects has to run before any other call that touches the adapter.
 */
package app.projectscreen

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.dialog.EditItemNameDialogFragment
import app.project.Project
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import com.gartaro.arcolis.ui.BaseFragment
import com.gartaro.arcolis.ui.projectscreen.CloudAccountPopup
import com.gartaro.mobileappkit.cloud.CloudAgent
import com.gartaro.mobileappkit.cloud.model.User
import android.util.LongSparseArray
import ui.EnterTextDialogFragment
import ui.SpacingItemDecoration

/**
 * The view half of a presenter pair: BaseFragment builds ProjectsPresenter through
 * createPresenter, and the text dialog's confirmation comes back through onTextConfirm.
 */
class ProjectScreenFragment() :
        BaseFragment<ProjectScreenFragment, ProjectsPresenter>(),
        EnterTextDialogFragment.TextConfirmListener {
    private var projectsRecyclerView: RecyclerView? = null
    /**
     * Set only by setProjects, so reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var projectAdapter: ProjectListAdapter

    private var cloudCardView: CardView? = null
    private var cloudImageView: ImageView? = null
    private var loginPopup: CloudAccountPopup? = null
    private var addProjectButton: FloatingActionButton? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    private var TAG = "ProjectScreenFragment"
    override fun getLogTag(): String {
        return TAG
    }

    private fun updateEmptyView() {
        // isInvisible keeps the empty label's layout space, and the label shows only while the
        // list is empty.
        view?.findViewById<View>(R.id.empty_text_view)?.isInvisible = projects.isNotEmpty()
    }

    /**
     * Replaced by the list object passed to setProjects, which is also handed to the adapter, so
     * later edits here must be followed by adapter notifications.
     */
    private var projects = ArrayList<Project>()

    override fun createPresenter(): ProjectsPresenter {
        return ProjectsPresenter(this)
    }

    override fun createContentView(context: Context, parent: ViewGroup): View {
        val contentView = LayoutInflater.from(context).inflate(R.layout.toolbar_project_screen, parent, false)

        val titleTextView = contentView.findViewById<TextView>(R.id.title_text_view)!!
        titleTextView.text = ArcolisDesignerApplication.getInstance().getString(R.string.screen_title_projects)

        cloudCardView = contentView.findViewById(R.id.cloud_card_view)
        cloudImageView = contentView.findViewById(R.id.cloud_image_view)

        // A tap on the cloud card goes to the presenter's edit handler rather than opening the
        // popup directly.
        cloudCardView?.setOnClickListener {
            presenter.onEditClicked()
        }

        return contentView
    }

    fun startCloudLogin(cloudAgent: CloudAgent) {
        arcolisActivity?.let { cloudAgent.launchLogin(it) }
    }

    fun startCloudAuthorisation(
            cloudAgent: CloudAgent,
            authorisationResultListener: CloudAgent.AuthorisationResultListener
    ) {
        cloudAgent.setupLoginLauncher(this, authorisationResultListener)
    }

    /**
     * Showing or hiding the account popup also switches the presenter's edit mode, so the two stay
     * in step.
     */
    fun setLoginPopupVisible(visible: Boolean) {
        loginPopup?.setVisibility(visible)
        presenter.setEditMode(visible)
    }

    override fun hideAllPopups() {
    }

    fun updateCloudUser(user: User?) {
        loginPopup?.setUserInfo(user)

        val cardBgColor: Int
        val iconColor: Int
        // With no user the card gets the screen's plain colours and the popup closes. With a user
        // it turns green with a white icon.
        if (user == null) {
            cardBgColor = R.color.project_screen_background
            iconColor = R.color.action_bar_text
            this.setLoginPopupVisible(false)
        } else {
            cardBgColor = R.color.arcolis_green
            iconColor = android.R.color.white
        }

        // The colour lookup needs a Context, so recolouring is skipped while the fragment is
        // detached.
        val activity = activity
        if (activity != null) {
            cloudCardView?.setCardBackgroundColor(
                    ContextCompat.getColor(
                            activity,
                            cardBgColor
                    )
            )

            // mutate() gives this view its own drawable state, so the colour filter does not tint
            // other places that load the same drawable.
            val drawable = cloudImageView?.drawable?.mutate();
            drawable?.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(activity, iconColor),
                    PorterDuff.Mode.SRC_ATOP
            )
        }

        // Pull-to-refresh works only while a user is signed in.
        swipeRefreshLayout?.isEnabled = user != null
    }

    /**
     * fragment lifecycle
     */

    public override fun onCreateOptionsMenu(menu: Menu, inflator: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflator)
        inflator.inflate(R.menu.fragment_projectscreen, menu)
    }

    public override fun onCreateView(inflator: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        val view = inflator.inflate(R.layout.fragment_project_screen, group, false)

        projectsRecyclerView = view.findViewById<RecyclerView>(R.id.projects_recycler_view)
        // The number of grid columns comes from a resource integer, so it can differ by
        // configuration.
        projectsRecyclerView!!.layoutManager = GridLayoutManager(activity, projectsRecyclerView!!.resources.getInteger(R.integer.project_grid_span_count))
        projectsRecyclerView!!.addItemDecoration(SpacingItemDecoration(activity, R.dimen.project_card_margin))

        projectsRecyclerView!!.setOnClickListener {
            loginPopup?.setVisibility(false)
        }

        addProjectButton = view.findViewById(R.id.fabAddProject)
        addProjectButton!!.setOnClickListener {
            presenter.refreshView()
            loginPopup?.setVisibility(false)
        }

        swipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh)
        // A pull gesture only asks the presenter to show progress, and setRefreshing is how the
        // spinner is turned off again.
        swipeRefreshLayout!!.setOnRefreshListener {
            presenter.showProgress()
        }

        loginPopup = view.findViewById(R.id.login_popup)
        loginPopup!!.setVisibility(false)
        // Disconnecting the cloud account tells the presenter to clear the local projects.
        loginPopup?.onDisconnectButtonClicked = {
            presenter.removeLocalProjects()
        }

        // A tap on the background closes the popup and leaves edit mode.
        view.setOnClickListener {
            setLoginPopupVisible(false)
        }

        return view
    }

    override fun onTextConfirm(text: String) {
        presenter.createProject(text)
    }

    /**
     * A project matches when its id is equal, or when both sources are non-null and equal. Only
     * the first match is removed, and the loop stops at once so removing from the list cannot
     * upset the iteration.
     */
    fun removeProject(projectToDelete: Project) {
        for ((index, project) in projects.withIndex()) {
            if (project.id == projectToDelete.id || (project.source != null && projectToDelete.source != null && project.source == projectToDelete.source)) {
                projects.removeAt(index)
                projectAdapter.notifyItemRemoved(index)
                updateEmptyView()
                break
            }
        }
    }

    fun showAddProjectDialog() {
        val newFragment = EnterTextDialogFragment.newInstance(
                R.string.add_project_dialog_title,
                R.string.add_project_dialog_message,
                R.string.add_project_dialog_enter,
                R.string.add_project_dialog_cancel
        )

        arcolisActivity?.let {
            // The dialog targets this fragment, and the entered name reaches onTextConfirm and
            // then presenter.createProject.
            newFragment.setTargetFragment(this, 10)
            newFragment.show(it.supportFragmentManager, newFragment.tag)
        }
    }

    fun setProjects(projects: ArrayList<Project>, projectSyncedStatusArray: LongSparseArray<Boolean>) {
        this.projects = projects
        val context = context
        // The row callbacks forward a tap, a selection, a delete, a duplicate and a rename
        // request. A tap also closes the account popup.
        projectAdapter = ProjectListAdapter(
                context,
                projects,
                projectSyncedStatusArray,
                { v, project ->
                    presenter.selectProject(project)
                    loginPopup?.setVisibility(false)
                },
                { v, project ->
                    presenter.onProjectSelected(project)
                },
                { project ->
                    presenter.deleteProject(project)
                },
                { project ->
                    presenter.duplicateProject(project)
                },
                { project ->
                    showRenameDialog(project)
                })

        projectsRecyclerView?.adapter = projectAdapter

        (projectsRecyclerView?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                false

        updateEmptyView()
    }

    fun setRefreshing(refreshing: Boolean) {
        swipeRefreshLayout?.isRefreshing = refreshing
    }

    /**
     * Keeps the list ordered newest first, provided it already is. foundIndex is the entry the
     * update matches, found by the same id or source rule as removeProject. foundOlderIndex is the
     * first entry with an older timestamp, or the matched entry itself when its timestamp is
     * unchanged. For example, with timestamps [50, 40, 30], updating the entry at index 2 to 45
     * gives foundOlderIndex 1 and foundIndex 2. The entry is removed and inserted at 1, giving
     * [50, 45, 40].
     */
    fun updateProject(updatedProject: Project) {
        var index = -1;
        var foundIndex: Int? = null;
        var foundOlderIndex: Int? = null;
        for (project in projects) {
            index++

            if ((updatedProject.source != null && updatedProject.source == project.source) ||
                    updatedProject.id == project.id
            ) {

                foundIndex = index;

                // An equal timestamp with no older entry before it means the entry already sits
                // in the right place, so it is replaced where it is and not moved.
                if (foundOlderIndex == null && project.lastChangedCalendar.timeInMillis == updatedProject.lastChangedCalendar.timeInMillis) {
                    // Same exact project
                    foundOlderIndex = index;
                }
            }

            // The matched entry also counts here. Updating the 40 in [50, 40, 30] to 45 makes
            // foundOlderIndex equal foundIndex, 1, so the entry is replaced where it is.
            if (foundOlderIndex == null && updatedProject.lastChangedCalendar.after(project.lastChangedCalendar)) {
                foundOlderIndex = index;
            }
        }

        // A listed project older than all the others moves to the end.
        if (foundIndex != null && foundOlderIndex == null) foundOlderIndex = projects.size

        if (foundIndex != null && foundOlderIndex == foundIndex) {
            // Doesn't need to change location, just replace the data.
            projects[foundOlderIndex!!] = updatedProject
            projectAdapter.notifyItemChanged(foundOlderIndex)
        } else {
            // Moving down needs the shift. Updating the 50 in [50, 40, 30] to 35 gives foundIndex
            // 0 and foundOlderIndex 2. After the removal the list is [40, 30], so the insert goes
            // at 1, giving [40, 35, 30].
            if (foundIndex != null && foundOlderIndex != null) {
                // Remove it
                projects.removeAt(foundIndex)

                // Add it to it's new location
                if (foundOlderIndex > foundIndex) {
                    // Adjust for it not being inserted yet
                    foundOlderIndex = foundOlderIndex - 1
                    projects.add(foundOlderIndex, updatedProject)
                    projectAdapter.notifyItemMoved(foundIndex, foundOlderIndex)
                } else {
                    // Add like usual
                    projects.add(foundOlderIndex, updatedProject)
                    projectAdapter.notifyItemMoved(foundIndex, foundOlderIndex)
                }
                // A moved row keeps what it was bound to, so it is bound again to the update.
                projectAdapter.notifyItemChanged(foundOlderIndex)
            } else {
                // Not found, and no older. Must be newest, add it to the top
                projects.add(0, updatedProject)
                projectAdapter.notifyItemInserted(0)
            }
        }

        updateEmptyView()
    }

    private fun showRenameDialog(project: Project) {
        // The project is captured by the lambda, so the rename is applied to the project the
        // dialog was opened for.
        val newFragment = EditItemNameDialogFragment.newInstance(project.name,
                R.string.project_screen_edit_project_name_dialog_title,
                R.string.project_screen_edit_project_name_dialog_subtitle,
                // The dialog keeps the callback in its arguments as a Serializable.
                @JvmSerializableLambda { newName -> presenter.renameProject(project, newName) }
        )

        arcolisActivity?.let {
            newFragment.setTargetFragment(this, 12)
            newFragment.show(it.supportFragmentManager, newFragment.tag)
        }
    }

    companion object {
        /**
         * The fragment takes no arguments, so a plain constructor call is enough.
         */
        fun newInstance() = ProjectScreenFragment()
    }

}
