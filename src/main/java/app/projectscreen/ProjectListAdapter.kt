/*
 * Fills a RecyclerView with one row per Project in projectList. Each row shows the name, zone
 * colour dots, a fixture preview, the last-changed text and a cloud icon chosen from
 * projectSyncedStatusArray. onCreateViewHolder inflates item_project, and onBindViewHolder passes
 * the position to the holder's bind, which records the position and project and sets the
 * listeners. Clicks, long clicks and the three menu actions all forward to the constructor
 * callbacks. The adapter itself never edits projectList.
 */
package app.projectscreen

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.calendar.PopupMenuHelper
import app.project.Project
import app.project.toColourList
import com.gartaro.arcolis.R
import com.gartaro.arcolis.widget.FixturePreviewView
import com.gartaro.arcolis.widget.ZoneDotsView
import android.util.LongSparseArray

class ProjectListAdapter(
    context: Context,
    val projectList: MutableList<Project>,
    private val projectSyncedStatusArray: LongSparseArray<Boolean>,
    private val onClickFunction: (Int, Project) -> Unit,
    private val onLongClickFunction: (Int, Project) -> Unit,
    private val onDeleteProjectFunction: (Project) -> Unit,
    private val onDuplicateProjectFunction: (Project) -> Unit,
    private val onEditNameFunction: (Project) -> Unit
) : RecyclerView.Adapter<ProjectListAdapter.ProjectViewHolder>() {
    /**
     * Each bind overwrites this with the position just bound. After binding rows 0 through 5, it
     * holds 5 whatever the user tapped.
     */
    var selectedPosition: Int = 0
    private val inflater = LayoutInflater.from(context)
    override fun getItemCount(): Int {
        return projectList.size
    }

    inner class ProjectViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener, View.OnLongClickListener {
        /**
         * Recorded at bind time and handed to the click callbacks as is; adapter position is not
         * re-read.
         */
        private var boundPosition: Int? = null
        private val projectNameText: TextView = itemView.findViewById(R.id.project_name_text_view)!!
        private val popupMenuButton: View = itemView.findViewById(R.id.imageViewProjectPopupMenu)!!
        private val fixturePreviewView: FixturePreviewView = itemView.findViewById(R.id.fixture_preview_view)!!
        private val zoneDotsView: ZoneDotsView = itemView.findViewById(R.id.zone_dots_view)!!
        private val cloudImageView: ImageView = itemView.findViewById(R.id.cloud_image_view)!!
        private val dateText: TextView = itemView.findViewById(R.id.textViewProjectDate)!!
        private var project: Project? = null
        fun bind(position: Int) {
            boundPosition = position
            selectedPosition = position
            this.project = projectList[position]
            project?.let {
                projectNameText.text = it.name
                zoneDotsView.setZoneColours(
                    it.zones.toColourList()
                )
                // LongSparseArray.get returns null for an id with no entry, and null == true is
                // false. An unknown project therefore shows the grey cloud-off icon.
                if (projectSyncedStatusArray.get(it.id) == true) {
                    // Synced: green cloud icon
                    val drawable = ContextCompat.getDrawable(itemView.context, R.drawable.ic_cloud)
                    // mutate gives this drawable its own state, so the colour filter does not tint
                    // other drawables loaded from the same resource.
                    drawable?.mutate()?.setColorFilter(
                        ContextCompat.getColor(itemView.context, R.color.arcolis_green),
                        PorterDuff.Mode.SRC_ATOP
                    )
                    cloudImageView.setImageDrawable(drawable!!)
                } else {
                    // Not synced: grey cloud-off icon
                    val drawable = ContextCompat.getDrawable(itemView.context, R.drawable.ic_cloud_off)
                    drawable?.mutate()?.setColorFilter(
                        ContextCompat.getColor(itemView.context, R.color.light_grey_d),
                        PorterDuff.Mode.SRC_ATOP
                    )
                    cloudImageView.setImageDrawable(drawable!!)
                }
                dateText.text = it.getLastChangedText()
                itemView.setOnClickListener(this)
                itemView.setOnLongClickListener(this)
                showPopupMenu(popupMenuButton)

                fixturePreviewView.setFixtures(it.fixtures, it.name)
            } ?: run {
                itemView.setOnClickListener(null)
                itemView.setOnLongClickListener(null)
            }
        }

        /**
         * delete, duplicate and editName depend on bind having set project first, because the !!
         * throws if it is still null.
         */
        private fun delete() {
            onDeleteProjectFunction(project!!)
        }

        private fun duplicate() {
            onDuplicateProjectFunction(project!!)
        }

        private fun editName() {
            onEditNameFunction(project!!)
        }

        private fun showPopupMenu(view: View) {
            // The listener returns true for the three handled item ids and false for any other id.
            PopupMenuHelper.showMenu(R.menu.menu_project_item, anchorView = view) { itemId: Int ->
                when (itemId) {
                    R.id.menu_item_delete -> {
                        delete()
                        true
                    }

                    R.id.menu_item_duplicate -> {
                        duplicate()
                        true
                    }

                    R.id.menu_item_edit_name -> {
                        editName()
                        true
                    }

                    else -> false
                }
            }
        }


        override fun onClick(view: View) {
            // Both values come from the last bind, so a click before any bind throws on the !!.
            onClickFunction.invoke(boundPosition!!, project!!)
        }

        override fun onLongClick(view: View): Boolean {
            // Returning true marks the long press as consumed, so Android does not also deliver a
            // click for it.
            onLongClickFunction.invoke(boundPosition!!, project!!)
            return true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProjectViewHolder {
        // attachToRoot is false because RecyclerView adds the row view itself. parent is still
        // passed so the layout params from item_project are kept.
        val v = inflater.inflate(R.layout.item_project, parent, false)
        return ProjectViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: ProjectViewHolder, position: Int) {
        viewHolder.bind(position)
    }

    companion object
}
