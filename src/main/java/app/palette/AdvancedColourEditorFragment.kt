/*
 * Edits one colour channel by channel: red, green, blue, white, cold white, warm white, amber,
 * colour temperature and dimmer each get a row with a slider and a numeric text field, alongside a
 * palette grid and a preview card. The presenter pushes data in through setColour and setPalette.
 * User edits flow back the other way: slider moves write the channel into the colour and call
 * presenter.updateColour, while typed digits drive the slider. onViewCreated must run before
 * setColour or setPalette, because those read the view fields it fills.
 */
package app.palette

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.calendar.ArgbEvaluator as ColourChannels
import app.calendar.DigitRangeInputFilter
import app.colour.Color2
import app.colour.ColourValue
import app.extensions.mixChannels
import app.project.FixtureStyle
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.BaseFragment
import com.gartaro.arcolis.widget.LinearLayoutTogglable

internal class AdvancedColourEditorFragment :
    BaseFragment<AdvancedColourEditorFragment, ColourEditorPresenter>() {
    companion object {
        fun newInstance(): AdvancedColourEditorFragment {
            return AdvancedColourEditorFragment()
        }
    }

    /**
     * Returned by getLogTag as the logging tag.
     */
    private val tag = "AdvancedColourEditorFragment"
    private lateinit var paletteRecyclerView: RecyclerView
    private var redChannelLayout: LinearLayoutTogglable? = null
    private var greenChannelLayout: LinearLayoutTogglable? = null
    private var blueChannelLayout: LinearLayoutTogglable? = null
    private var whiteChannelLayout: LinearLayoutTogglable? = null
    private var coldWhiteChannelLayout: LinearLayoutTogglable? = null
    private var warmWhiteChannelLayout: LinearLayoutTogglable? = null
    private var amberChannelLayout: LinearLayoutTogglable? = null
    private var colourTemperatureChannelLayout: LinearLayoutTogglable? = null
    private var dimmerChannelLayout: LinearLayoutTogglable? = null

    private var redSlider: AppCompatSeekBar? = null
    private var greenSlider: AppCompatSeekBar? = null
    private var blueSlider: AppCompatSeekBar? = null
    private var whiteSlider: AppCompatSeekBar? = null
    private var coldWhiteSlider: AppCompatSeekBar? = null
    private var warmWhiteSlider: AppCompatSeekBar? = null
    private var amberSlider: AppCompatSeekBar? = null
    private var colourTemperatureSlider: AppCompatSeekBar? = null
    private var dimmerSlider: AppCompatSeekBar? = null

    private var redValueText: EditText? = null
    private var greenValueText: EditText? = null
    private var blueValueText: EditText? = null
    private var whiteValueText: EditText? = null
    private var coldWhiteValueText: EditText? = null
    private var warmWhiteValueText: EditText? = null
    private var amberValueText: EditText? = null
    private var colourTemperatureValueText: EditText? = null
    private var dimmerValueText: EditText? = null

    /**
     * Holds the watcher attached to each value field, so rebinding the same field can detach the
     * old watcher instead of stacking a second one.
     */
    private val valueWatchers = HashMap<EditText, TextWatcher>()

    /**
     * Only caches view references here; nothing is bound until the presenter calls setColour or
     * setPalette.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        // paletteRecyclerView is lateinit, so calling setPalette before this line has run throws.
        paletteRecyclerView = view.findViewById(R.id.recyclerview_colour_palette)!!

        redChannelLayout = view.findViewById(R.id.layout_channel_red)
        greenChannelLayout = view.findViewById(R.id.layout_channel_green)
        blueChannelLayout = view.findViewById(R.id.layout_channel_blue)
        whiteChannelLayout = view.findViewById(R.id.layout_channel_white)
        coldWhiteChannelLayout = view.findViewById(R.id.layout_channel_cw)
        warmWhiteChannelLayout = view.findViewById(R.id.layout_channel_ww)
        amberChannelLayout = view.findViewById(R.id.layout_channel_amber)
        colourTemperatureChannelLayout = view.findViewById(R.id.layout_channel_ct)
        dimmerChannelLayout = view.findViewById(R.id.layout_channel_dimmer)

        redSlider = view.findViewById(R.id.red_slider_channel)
        greenSlider = view.findViewById(R.id.green_slider_channel)
        blueSlider = view.findViewById(R.id.blue_slider_channel)
        whiteSlider = view.findViewById(R.id.white_slider_channel)
        coldWhiteSlider = view.findViewById(R.id.cw_slider_channel)
        warmWhiteSlider = view.findViewById(R.id.ww_slider_channel)
        amberSlider = view.findViewById(R.id.amber_slider_channel)
        colourTemperatureSlider = view.findViewById(R.id.ct_slider_channel)
        dimmerSlider = view.findViewById(R.id.dimmer_slider_channel)

        redValueText = view.findViewById(R.id.textview_channel_red_slider_value)
        greenValueText = view.findViewById(R.id.textview_channel_green_slider_value)
        blueValueText = view.findViewById(R.id.textview_channel_blue_slider_value)
        whiteValueText = view.findViewById(R.id.textview_channel_white_slider_value)
        coldWhiteValueText = view.findViewById(R.id.textview_channel_cw_slider_value)
        warmWhiteValueText = view.findViewById(R.id.textview_channel_ww_slider_value)
        amberValueText = view.findViewById(R.id.textview_channel_amber_slider_value)
        colourTemperatureValueText = view.findViewById(R.id.textview_channel_ct_slider_value)
        dimmerValueText = view.findViewById(R.id.textview_channel_dimmer_slider_value)
    }

    /**
     * Builds the toolbar content separately from the fragment layout and wires its accept button
     * to onAcceptClicked.
     */
    override fun createContentView(context: Context, parent: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(
            R.layout.toolbar_advanced_colour_editor,
            parent,
            false
        )
        view.findViewById<View>(R.id.accept_button)!!.setOnClickListener(::onAcceptClicked)
        return view
    }

    override fun getLogTag(): String = tag

    override fun createPresenter(): ColourEditorPresenter {
        return ColourEditorPresenter(this)
    }

    /**
     * There are no popups in this screen, so there is nothing to hide.
     */
    override fun hideAllPopups() {
        return
    }

    override fun onCreateView(
        inflator: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        return inflator.inflate(R.layout.fragment_advanced_colour_editor, group, false)
    }

    /**
     * Saving is delegated to the presenter; the clicked view itself is unused.
     */
    private fun onAcceptClicked(view: View) {
        presenter.saveEditedColour()
    }

    /**
     * Does nothing if the fragment has no view yet or has lost it. The colour is mixed through
     * ColourChannels.defaultMapping() into one ARGB int for the card.
     */
    fun updateCardBackground(colour: Color2) {
        val cardView = getView()?.findViewById<CardView>(R.id.cardview_current_palette)
        cardView?.setCardBackgroundColor(
            colour.mixChannels(channels = ColourChannels.defaultMapping()).toArgb()
        )
    }

    /**
     * Lets callers ask the presenter to confirm the save without reaching the presenter directly.
     */
    fun savePalette() {
        presenter.confirmSave()
    }

    /**
     * Each `!!` throws if onViewCreated has not filled the field. All nine channels are enabled
     * and bound to the same colour object, so any slider edit mutates that shared instance.
     */
    fun setColour(colour: ColourValue) {
        bindChannel(
            colour,
            ColourChannels.AttributeEntry.RED,
            redChannelLayout!!,
            redSlider!!,
            redValueText!!
        )
        bindChannel(
            colour,
            ColourChannels.AttributeEntry.GREEN,
            greenChannelLayout!!,
            greenSlider!!,
            greenValueText!!
        )
        bindChannel(
            colour,
            ColourChannels.AttributeEntry.BLUE,
            blueChannelLayout!!,
            blueSlider!!,
            blueValueText!!
        )
        bindChannel(
            colour,
            ColourChannels.AttributeEntry.WHITE,
            whiteChannelLayout!!,
            whiteSlider!!,
            whiteValueText!!
        )
        bindChannel(
            colour,
            ColourChannels.AttributeEntry.COLD_WHITE,
            coldWhiteChannelLayout!!,
            coldWhiteSlider!!,
            coldWhiteValueText!!
        )
        bindChannel(
            colour,
            ColourChannels.AttributeEntry.WARM_WHITE,
            warmWhiteChannelLayout!!,
            warmWhiteSlider!!,
            warmWhiteValueText!!
        )
        bindChannel(
            colour,
            ColourChannels.AttributeEntry.AMBER,
            amberChannelLayout!!,
            amberSlider!!,
            amberValueText!!
        )
        bindChannel(
            colour,
            ColourChannels.AttributeEntry.COLOUR_TEMPERATURE,
            colourTemperatureChannelLayout!!,
            colourTemperatureSlider!!,
            colourTemperatureValueText!!
        )
        bindChannel(
            colour,
            ColourChannels.AttributeEntry.DIMMER,
            dimmerChannelLayout!!,
            dimmerSlider!!,
            dimmerValueText!!
        )

        // Runs after every channel is bound, so the preview reflects the values just loaded.
        updateCardBackground(colour)
    }

    /**
     * Each call builds a new adapter and grid layout manager. The three lambdas route palette
     * events back to the presenter.
     */
    fun setPalette(colourList: ArrayList<FixtureStyle>) {
        val adapter = ColourPaletteAdapter(
            context,
            colourList,
            { presenter.findMatchingColour() },
            { colour -> presenter.showDatabaseColour(colour) },
            { databaseColour -> presenter.selectDatabaseColour(databaseColour) }
        )

        // The column count comes from an integer resource, so it can differ per configuration.
        paletteRecyclerView.layoutManager =
            GridLayoutManager(context, resources.getInteger(R.integer.palette_grid_span_count))
        paletteRecyclerView.adapter = adapter
    }

    /**
     * The order of steps matters here. The slider listener is attached before progress is
     * assigned, so the assignment itself fills the text field, writes the channel and calls
     * presenter.updateColour, provided the value differs from the current progress.
     */
    private fun bindChannel(
        colour: ColourValue,
        attr: ColourChannels.AttributeEntry,
        togglable: LinearLayoutTogglable,
        bar: AppCompatSeekBar,
        text: EditText
    ) {
        // j is the channel's current value, read through attr and used below as the slider
        // progress.
        val j = attr.read(colour)

        togglable.setEnabledAppearance(true)

        bar.isEnabled = true

        text.visibility = View.VISIBLE

        bindSliderListener(colour, attr, bar, text)

        // The text watcher is attached before setText below, so loading the text also drives the
        // slider.
        bindValueInput(bar, text)

        bar.progress = j

        // The text is taken from bar.progress rather than j, so it shows the value after the
        // SeekBar has clamped it to its range.
        text.setText(bar.progress.toString())

        // setOnSeekBarChangeListener keeps only one listener, so this call replaces the one set
        // above.
        bindSliderListener(colour, attr, bar, text)
    }

    private fun bindSliderListener(
        colour: ColourValue,
        attr: ColourChannels.AttributeEntry,
        bar: AppCompatSeekBar,
        valueText: TextView
    ) {
        // Fires for both user drags and programmatic progress changes, since fromUser is not
        // checked.
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Setting the text re-enters the text watcher, which assigns the same progress
                // back. The SeekBar sees no change, so the loop stops after one round.
                valueText.text = progress.toString()
                // Writes straight into the shared colour object before the presenter is told.
                attr.write(colour, progress)
                presenter.updateColour(colour)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
    }

    private fun bindValueInput(
        bar: AppCompatSeekBar,
        text: EditText
    ) {
        // Detaches the watcher from any earlier setColour call before adding a new one.
        valueWatchers.remove(text)?.let { text.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) = Unit

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) =
                Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // count is the number of characters just inserted. Deletions leave count at 0, so
                // the slider keeps its value until a digit is typed.
                if (count > 0) {
                    // Parses the whole field. For example, typing 2 after 1 gives "12" and
                    // progress 12.
                    bar.progress = s?.toString()?.toInt() ?: 0
                }

                // Keep the cursor after the inserted characters, within the text bounds
                if (s != null && s.isNotEmpty()) {
                    // Programmatic text updates can move the cursor. For example, with start 1 and
                    // count 1 the cursor goes to 2, capped at the field length.
                    text.setSelection((start + count).coerceIn(0, text.length()))
                }
            }

        }
        text.addTextChangedListener(watcher)
        valueWatchers[text] = watcher

        // Assigning filters replaces any earlier filter array. The range passed is 0 to 255.
        text.filters = arrayOf<InputFilter>(DigitRangeInputFilter(IntRange(0, 0xFF)))
    }
}
