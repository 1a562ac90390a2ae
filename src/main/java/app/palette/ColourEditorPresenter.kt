package app.palette

import app.calendar.ArgbEvaluator
import app.colour.Color
import app.colour.ColourValue
import app.extensions.equalColour
import app.project.FixtureStyle
import app.project.Project
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.AlertDisplay
import com.gartaro.arcolis.ui.ProjectPresenter

/**
 * The grid shows the colours first, then an add cell while there is room, then empty cells.
 */
class ColourEditorPresenter(view: AdvancedColourEditorFragment) : ProjectPresenter(view) {

    /**
     * Kept as loaded, so confirmSave can detect edits and revert to it.
     */
    private val initialColour = ColourValue(ArgbEvaluator.create())
    private val currentColour = ColourValue(ArgbEvaluator.create())

    override fun onProjectLoaded(project: Project) {
        initialColour.set(eventBus.getColour())
        // Starts equal to the initial colour, so confirmSave sees no change until an edit.
        currentColour.set(initialColour)
        
        view.setColour(currentColour)
        runTask(
            task = {
                projectRepository.colours()
            },
            onSuccess = { colourList ->
                view.setPalette(colourList)
            },
            onError = {
                showError(R.string.advanced_colour_editor_error_retrieving_palette_title, R.string.advanced_colour_editor_error_retrieving_palette_description, it)
            }
        )
    }

    fun saveEditedColour() {
        saveColour(currentColour)
    }

    fun findMatchingColour(): FixtureStyle? {
        return runSynchronously {
            projectRepository.findMatching(currentColour)
        }
    }

    fun confirmSave() {
        // Positive saves the edit, negative saves the initial colour back, and neutral closes
        // without saving. An unchanged colour saves null.
        if (!currentColour.equalColour(initialColour)) {
            AlertDisplay.showStringConfirmation(view, R.string.advanced_colour_editor_dialog_title, R.string.advanced_colour_editor_dialog_description,
                positiveButtonText = R.string.advanced_colour_editor_dialog_positive,
                positiveButtonClick = {
                    saveColour(currentColour)
                },
                negativeButtonText = R.string.advanced_colour_editor_dialog_negative,
                negativeButtonClick = {
                    saveColour(initialColour)
                },
                neutralButtonText = R.string.Cancel
            )
        }
        else {
            saveColour(null)
        }
    }

    fun selectDatabaseColour(databaseColour: FixtureStyle) {
        // The style is overwritten with the edited colour before it is stored.
        databaseColour.set(currentColour)
        runSynchronously {
            projectRepository.saveDatabaseColour(databaseColour)
        }
    }

    /**
     * Only previews and stores the colour; nothing is saved until confirmSave or saveEditedColour.
     */
    fun updateColour(colour: Color) {
        currentColour.set(colour)
        view.updateCardBackground(colour)
        previewColour(colour)
    }

    /**
     * Previews without touching currentColour, so confirmSave still compares the edited colour.
     */
    fun showDatabaseColour(databaseColour: FixtureStyle) {
        view.setColour(databaseColour)
        previewColour(databaseColour)
    }

    private fun previewColour(colour: Color?) {
        eventBus.preview(colour)
    }

    private fun saveColour(colour: Color?) {
        eventBus.save(colour)
    }

}
