/*
 * Supplies presenters with the current project once started. A project already on the event bus is
 * observed directly; otherwise it is loaded by its stored id on a background task, stored on the
 * bus and then observed. Subclasses receive each observed project through onProjectLoaded.
 */
package com.gartaro.arcolis.ui

import com.gartaro.arcolis.R
import app.project.Project

abstract class ProjectPresenter<V : AlertDisplay>(view: V): AArcolisPresenter<V>(view) {
    abstract fun onProjectLoaded(project: Project)

    override fun onStarted() {
        super.onStarted()
        val project = eventBus.currentProject
        // With neither a project nor an id on the bus, nothing loads and onProjectLoaded is never
        // called.
        if (project != null) loadCurrentProject()
        else eventBus.currentProjectId?.toLong()?.let { projectId ->
            runSerialisedSingleWithDisposable(
                emitterFunction = { projectRepository.loadProject(projectId) },
                onSuccessFunction = { project -> eventBus.setCurrentProject(project as Project); loadCurrentProject()},
                onErrorFunction = { throwable -> displayError(R.string.error_title_unable_to_load_project, R.string.error_message_unable_to_load_project, throwable) }
            )
        }
    }

    private fun loadCurrentProject() {
        eventBus.observeProject(    this, true)  { project ->
            onProjectLoaded(project!!)
        }
    }
}
