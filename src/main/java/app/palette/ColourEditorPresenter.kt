/*
 * Keeps two colours for an editor screen: the one it opened with and the one being edited. When a
 * project loads, it fills both from the event bus, shows the edited one, and loads the palette in
 * the background. updateColour changes the edited colour and previews it on the event bus.
 * confirmSave compares the two colours to decide what to save. The palette methods add the edited
 * colour as a new entry, write it into an existing entry, or preview an entry.
 */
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

internal class ColourEditorPresenter(view: AdvancedColourEditorFragment) : ProjectPresenter<AdvancedColourEditorFragment>(view) {

    /**
     * The colour at load time, kept so confirmSave can detect edits and the negative button can
     * restore it.
     */
    private val initialColour = ColourValue(ArgbEvaluator.create())
    /**
     * The edited colour; updateColour writes to it, and saves and palette additions read it.
     */
    private val currentColour = ColourValue(ArgbEvaluator.create())

    override fun onProjectLoaded(project: Project) {
        // With no colour on the bus, initialColour keeps the value created with
        // ArgbEvaluator.create().
        eventBus.getColour()?.let { initialColour.set(it) }
        // The edited colour starts from the loaded one.
        currentColour.set(initialColour)
        
        view.setColour(currentColour)
        // If the palette fails to load, the colour stays shown and an error dialog is raised with
        // the exception.
        runSingle(
            emitterFunction = {
                projectRepository.colours()
            },
            onSuccessFunction = { colourList ->
                @Suppress("UNCHECKED_CAST")
                view.setPalette(ArrayList(colourList as List<FixtureStyle>))
            },
            onErrorFunction = {
                displayError(R.string.advanced_colour_editor_error_retrieving_palette_title, R.string.advanced_colour_editor_error_retrieving_palette_description, it)
            }
        )
    }

    fun saveEditedColour() {
        saveColour(currentColour)
    }

    /**
     * The add cell's colour: the edited colour, saved into the palette as a new colour. Null, and
     * so nothing added, when the palette already holds a colour with the same channels.
     */
    fun findMatchingColour(): FixtureStyle? {
        return runSynchronously {
            // An existing match returns null, so the adapter's add cell appends nothing.
            if (projectRepository.findColour(currentColour) != null) null
            else {
                // The new entry is built from 0L and currentColour, then looked up again so the
                // caller gets the entry as the repository holds it.
                projectRepository.saveColour(FixtureStyle(0L, currentColour))
                projectRepository.findColour(currentColour)
            }
        } as FixtureStyle?
    }

    fun confirmSave() {
        // When the colour changed, the dialog offers three choices: positive saves the edits,
        // negative saves the original colour, and Cancel has no function, so nothing is saved.
        if (!currentColour.equalColour(initialColour)) {
            view.displayResourceConfirmationDialog(R.string.advanced_colour_editor_dialog_title, R.string.advanced_colour_editor_dialog_description,
                positiveRes = R.string.advanced_colour_editor_dialog_positive,
                positiveFunction = {
                    saveColour(currentColour)
                },
                negativeRes = R.string.advanced_colour_editor_dialog_negative,
                negativeFunction = {
                    saveColour(initialColour)
                },
                neutralRes = R.string.Cancel
            )
        }
        else {
            // An unchanged colour is sent to the bus as null rather than as a colour.
            saveColour(null)
        }
    }

    fun selectDatabaseColour(databaseColour: FixtureStyle) {
        // The direction is entry from edited colour: the palette entry takes currentColour's value
        // and is then persisted synchronously.
        databaseColour.set(currentColour)
        runSynchronously {
            projectRepository.saveColour(databaseColour)
        }
    }

    /**
     * Updates the model first, then the card, then the bus preview.
     */
    fun updateColour(colour: Color) {
        currentColour.set(colour)
        view.updateCardBackground(colour)
        previewColour(colour)
    }

    fun showDatabaseColour(databaseColour: FixtureStyle) {
        // Shows and previews an entry without touching currentColour, so saveEditedColour still
        // saves the edited value.
        view.setColour(databaseColour)
        previewColour(databaseColour)
    }

    private fun previewColour(colour: Color?) {
        eventBus.preview(colour)
    }

    /**
     * Every save path goes through here, and null means no change.
     */
    private fun saveColour(colour: Color?) {
        eventBus.save(colour)
    }

}
