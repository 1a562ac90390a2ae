/*
 * Fragment that edits one effect's settings (colours, typed parameters, total duration, speed and
 * starred state) and passes every user edit to an EffectSettingsPresenter. The presenter is built
 * from the two ids in the fragment arguments. onCreateView finds the widgets and wires their
 * callbacks to the presenter, and the presenter later fills the screen through bindEffect,
 * bindColours, populateParameters and showPage. The colourPickers array, parameterPickers list and
 * time picker are the popups that hideAllPopups closes before another control takes over.
 * viewHalfWidth is measured in onGlobalLayout, and on phones the colour row slides by
 * colourLayoutOffset so the opened picker sits at the screen centre.
 */
package app.effects.settings

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.cardview.widget.CardView

import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.BaseFragment
import com.gartaro.arcolis.widget.ArcolisSpinner
import com.gartaro.arcolis.widget.ColourPicker
import com.gartaro.arcolis.widget.FullTimePicker
import com.gartaro.arcolis.widget.HorizontalSlider
import com.gartaro.arcolis.widget.ParameterPicker
import com.gartaro.arcolis.widget.RadioButtonSelector
import com.gartaro.arcolis.widget.VerticalSlider

import effect.BaseEffect
import effect.BooleanParameter
import effect.ChoiceParameter
import effect.ColourEffect
import effect.IntParameter
import effect.SideParameter
import effect.TimedEffect

import colour.Color2
import colour.Colour

import ui.ValueSlider

import timeline.MILLIS_IN_DAY

class EffectSettingsFragment
	: BaseFragment<EffectSettingsFragment, EffectSettingsPresenter>()
    , ViewTreeObserver.OnGlobalLayoutListener
{
    companion object {
        /**
         * Stores both ids in the argument bundle under the same keys that createPresenter reads
         * back, so the key strings must stay in step.
         */
        fun newInstance(timelineId: Long, effectId: Long): EffectSettingsFragment {
            return EffectSettingsFragment().apply {
	            arguments = Bundle().apply {
		            putLong("timeline_id", timelineId)
		            putLong("effect_id", effectId)
	            }
            }
        }
    }

	private var pageFlipper: ViewFlipper? = null
	private var coloursLayout: View? = null
	private var colourPickers = emptyArray<ColourPicker?>()
	private var parameterHolder: ViewGroup? = null
	private var totalTimePicker: FullTimePicker? = null
	private var starredImage: ImageView? = null
	private var starredCard: CardView? = null
	private var speedBar: AppCompatSeekBar? = null
	private var viewHalfWidth = 0
	private var colourLayoutOffset = 0f
	private var pickerRadius = 0f
	private val parameterPickers = arrayListOf<ParameterPicker>()

	override fun getLogTag() = "EffectSettingsFragment"

	override fun createPresenter(): EffectSettingsPresenter {
		return EffectSettingsPresenter(this).apply {
			// When no arguments are set, setEffectIds is never called. A missing key reads back as
			// -1L.
			arguments?.run {
				setEffectIds(
					getLong("timeline_id", -1L),
					getLong("effect_id", -1L)
				)
			}
		}
	}

	// Closes every colour picker, the time sliders and every stored parameter picker. Many
	// interaction handlers call it first, so at most the control being used stays open.
	override fun hideAllPopups() {
		colourPickers.forEach {	it?.setOpen(false) }
		totalTimePicker?.closeSliders()
		parameterPickers.forEach { it.setOpen(false) }
	}

	/////////////////////////////////////////////////////////////////////////////
	// View Code
	/////////////////////////////////////////////////////////////////////////////
	override fun onCreateView(inflator: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
		val view = inflator.inflate(R.layout.fragment_effect_settings, group, false)
		// The view has no width until layout, so the fragment listens here. onGlobalLayout removes
		// the listener once it has read a positive width.
		view.viewTreeObserver.addOnGlobalLayoutListener(this)

		// Page Flipper
		pageFlipper = view.findViewById(R.id.page_view_flipper)

		// All the ColourPicker Views
		coloursLayout = view.findViewById(R.id.layout_colours)
		// Order matters: bindColours binds the picker at array position i to colour i, so these
		// seven slots map to the first seven colours.
		colourPickers = arrayOf(
			view.findViewById(R.id.hue_picker_1),
			view.findViewById(R.id.hue_picker_2),
			view.findViewById(R.id.hue_picker_3),
			view.findViewById(R.id.hue_picker_4),
			view.findViewById(R.id.hue_picker_5),
			view.findViewById(R.id.hue_picker_6),
			view.findViewById(R.id.hue_picker_7)
		)
		// Default callbacks that last only until bindColours replaces them. Opening slides the row
		// and asks for an RGB slider with no extra configuration.
		colourPickers.filterNotNull().forEach { colourPicker ->
			colourPicker.onSliderOpeningFunction = {
				onColourPickerOpening(colourPicker)
				Pair(VerticalSlider.SliderMode.RGB, null)
			}

			colourPicker.onSliderCloseFunction = { onColourSliderClosed() }
		}

		// Parameter Holder
		parameterHolder = view.findViewById(R.id.parameter_holder_layout)

		// Total Time View
		totalTimePicker = view.findViewById<FullTimePicker>(R.id.total_time_picker)?.also {
			// Opening the time slider closes the other popups. Closing it re-enables the settings
			// that the presenter locked.
			it.onSliderOpeningFunction = {onSliderToggled(true) }
			it.onSliderClosingFunction = { presenter.enableSettings() }
			it.onTimeChangedFunction = { requestedTime -> presenter.setTimestamp(requestedTime) }
		}

		// Starred //
		starredImage = view.findViewById(R.id.imageview_starred_effect)
		starredCard = view.findViewById(R.id.cardview_starred_effect)

		// Speed Seek Bar //
		speedBar = view.findViewById<AppCompatSeekBar>(R.id.seek_bar_speed)?.also {
			it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
				// Forwards every progress change, including programmatic ones, because fromUser is
				// ignored. Setting progress in bindEffect therefore also reaches
				// presenter.setFixtureIndex.
				override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) { presenter.setFixtureIndex(progress) }
				override fun onStartTrackingTouch(seekBar: SeekBar?) {}
				override fun onStopTrackingTouch(seekBar: SeekBar?) {}
			})
		}

		// Settings Page Selector
		view.findViewById<RadioButtonSelector>(R.id.settings_page_selector)?.onItemSelectedFunction = {
			presenter.openPage(SettingsPage.values()[it])
		}

		// Cancel Button
		view.findViewById<View>(R.id.cancel_view)?.setOnClickListener { onCancelClicked(it) }

		// Save Button
		view.findViewById<View>(R.id.save_view)?.setOnClickListener { onSaveClicked(it) }

		// Calculate picker radius
		pickerRadius = (context?.resources?.getDimension(R.dimen.hue_picker_control_size) ?: 0f) / 2

		return view
	}

	override fun onGlobalLayout() {
		// For example, a 1080 px wide view gives 540. While the width is still 0 the listener
		// stays registered and the method runs again on the next layout pass.
		viewHalfWidth = view?.width?.div(2) ?: 0
		if (viewHalfWidth > 0) {
			view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

			// Only phones pin each picker's open position to the horizontal centre. This throws if
			// the fragment has no context at this point.
			if (!context!!.resources.getBoolean(R.bool.is_tablet)) {
				colourPickers.filterNotNull().forEach{ it.pickerOpenPosition = viewHalfWidth }
			}
		}
	}
	/////////////////////////////////////////////////////////////////////////////

	// Populate With Parameters
	/////////////////////////////////////////////////////////////////////////////
	fun populateParameters(effect: BaseEffect) {
		// Old views and stored pickers are cleared together so repeated calls neither duplicate
		// rows nor keep stale pickers for hideAllPopups.
		parameterHolder?.removeAllViews()
		parameterPickers.clear()

		// Get Layout Inflator
		LayoutInflater.from(context).also { inflator ->
			// Inflate Parameter Layout
			var first = false
			// The flag is false only for the first parameter, so a divider goes before every row
			// except the first. Three parameters give row, divider, row, divider, row. A null
			// parameter list adds nothing.
			effect.parameters?.forEachIndexed { index, parameter ->
				// Add a Divider if Necessary and store the Parameter Pickers
				if (first) parameterHolder?.addView(inflator.inflate(R.layout.effect_parameter_divider, parameterHolder, false))
				else first = true

				// Inflate the Parameter Layout
				val parameterLayout = when (parameter) {
					is IntParameter -> {
						// The slider's maximum and starting value come from the parameter. The
						// label shows the slider's percentage, not the raw value.
						inflator.inflate(R.layout.effect_parameter_percent, parameterHolder, false).also {
							// Slider View
							(it.findViewById<View>(R.id.value_slider) as? ValueSlider)?.also { valueSlider ->
								// Store the Slider if it is a ParameterPicker
								(valueSlider as? ParameterPicker)?.also { picker -> parameterPickers.add(picker)}

								// Set Max Value
								valueSlider.maxValue = parameter.max

								// Set the Max Percentage
								(valueSlider as? HorizontalSlider)?.also { horizontalSlider ->
									horizontalSlider.maxPercentage = parameter.max
								}

								// Set Value
								valueSlider.setValue(parameter.value)

								// Set Text
								var valueText: TextView? = null

								// The text view is kept in valueText so that onMoveFunction can
								// update the same label later.
								it.findViewById<TextView>(R.id.value_text_view)?.also { textView ->
									textView.text = "${valueSlider.progressPercent}%"

									valueText = textView
								}

								// Opening a slider locks editing in the presenter. Closing it,
								// below, re-enables the settings.
								valueSlider.onSliderOpeningFunction = {
									presenter.lockEditing()
									hideAllPopups()
								}

								valueSlider.onSliderClosingFunction = { presenter.enableSettings() }

								// Each move refreshes the percentage label and sends the raw value
								// together with the parameter's position in the list.
								valueSlider.onMoveFunction = { newValue ->
									valueText?.text = "${valueSlider.progressPercent}%"

									presenter.setIntSetting(index, newValue)
								}
							}
						}
					}
					is BooleanParameter -> {
						inflator.inflate(R.layout.effect_parameter_boolean, parameterHolder, false).also {
							// Switch View
							it.findViewById<Switch>(R.id.value_switch)?.also { switch ->
								switch.isChecked = parameter.value

								// The listener is attached after isChecked is set, so the initial
								// state is not reported as a user change.
								switch.setOnCheckedChangeListener { _, isChecked -> onBooleanChanged(index, isChecked) }
							}
						}
					}
					is SideParameter -> {
						inflator.inflate(R.layout.effect_parameter_two_state, parameterHolder, false).also {
							// Selector View
							it.findViewById<RadioButtonSelector>(R.id.value_selector)?.also { selector ->
								selector.setIcons(listOf(parameter.leftIcon, parameter.rightIcon))

								// RIGHT selects index 1 and any other side selects 0. The reverse
								// mapping below indexes Side.values(), so the icon order must
								// match the enum's declaration order.
								selector.selectedIndex = if (parameter.side == SideParameter.Side.RIGHT)
									1
								else 0

								selector.onItemSelectedFunction = { selectedIndex ->
									hideAllPopups()
									presenter.setOptionAt(index, SideParameter.Side.values()[selectedIndex])
								}
							}
						}
					}
					is ChoiceParameter -> {
						inflator.inflate(R.layout.effect_parameter_list, parameterHolder, false).also {
							// Spinner View
							it.findViewById<ArcolisSpinner>(R.id.value_spinner)?.also { spinner ->
								val context = spinner.context

								// The adapter and the initial selection are set before the
								// listener, which sees only the selections that come after them.
								spinner.adapter = ChoiceParameter.ChoiceAdapter(context, parameter.options.asList())

								spinner.setSelection(parameter.selectedIndex)

								spinner.onSpinnerClickedListener = { hideAllPopups() }

								spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
									// A Spinner reports its current selection once after it is
									// attached. This flag swallows that first call, so only later
									// picks reach presenter.setValueAt. onNothingSelected clears
									// the flag, so the next selection is swallowed again.
									private var selectionSeen = false

									override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
										hideAllPopups()

										if (selectionSeen) {
											presenter.setValueAt(index, parameter.options[position])
										} else selectionSeen = true
									}
									override fun onNothingSelected(parent: AdapterView<*>?) { selectionSeen = false }
								}
							}
						}
					}
				}.apply {
					// Forces the row to show whatever visibility its layout file declares.
					this.visibility = View.VISIBLE
				}

				// Set the Name of the Parameter
				parameterLayout.findViewById<TextView>(R.id.name_text_view)?.also { textView ->
					textView.text = parameter.text
				}

				// Added after its divider, so dividers always sit between rows.
				parameterHolder?.addView(parameterLayout)
			}
		}
	}
	/////////////////////////////////////////////////////////////////////////////

	/////////////////////////////////////////////////////////////////////////////
	// User Interactions
	/////////////////////////////////////////////////////////////////////////////
	private fun onCancelClicked(view: View) {
		presenter.onCancel()
	}

	private fun onSaveClicked(view: View) {
		presenter.saveAndClose()
	}

	private fun onBooleanChanged(index: Int, isChecked: Boolean) {
		hideAllPopups()

		presenter.setSettingEnabled(index, isChecked)
	}

	private fun onStarredClicked(cardView: CardView, view: View) {
		cardView.also {
			// Dimming the card and removing its listener make starring a one-shot action until
			// setStarredActive(false) restores it.
			it.alpha = 0.3f
			it.setOnClickListener(null)
		}

		presenter.prepareSave(false)
	}

	private fun onColourPickerOpening(selectedPicker: ColourPicker?) {
		slideColourLayoutTo(selectedPicker)
	}

	private fun onColourSliderClosed() {
		resetColourLayoutOffset()
	}
    /////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////
    // Move the Colour Layout
    /////////////////////////////////////////////////////////////////////////////
	private fun resetColourLayoutOffset() {
		coloursLayout?.also { colourLayout ->
			if (colourLayoutOffset != 0.0f) {
				// Animates from the stored offset back to 0 over 300 ms.
				ValueAnimator.ofFloat(colourLayoutOffset, 0.0f).also { valueAnimator ->
					valueAnimator.addUpdateListener { setColourLayoutTranslation(colourLayout, it) }
					valueAnimator.duration = 300
					valueAnimator.start()
				}

				// The offset is zeroed at once while the animation is still running.
				// slideColourLayoutTo starts from the live translationX, not from this field.
				colourLayoutOffset = 0f
			}
		}
	}

	private fun setColourLayoutTranslation(colourLayout: View, valueAnimator: ValueAnimator) {
		(valueAnimator.animatedValue as Float).also { f -> colourLayout.translationX = f }
	}

	private fun slideColourLayoutTo(colourPicker: ColourPicker?) {
		// Tablets never slide the row, so colourLayoutOffset stays 0 there.
		if (resources.getBoolean(R.bool.is_tablet).not()) // If this is a phone
			coloursLayout?.also { colourLayout ->
				val array = IntArray(2)

				colourPicker?.getLocationOnScreen(array)

				// pickerRadius is half the control size, so array[0] + pickerRadius is the
				// picker's centre. For example, with translationX 0, a half width of 540, a picker
				// at x 900 and a radius of 40, the offset is 0 + 540 - 940 = -400, which moves
				// that centre to the middle of the screen.
				colourLayoutOffset = colourLayout.translationX + viewHalfWidth - (array[0] + pickerRadius)

				ValueAnimator.ofFloat(colourLayout.translationX, colourLayoutOffset).also { valueAnimator ->
					valueAnimator.addUpdateListener { setColourLayoutTranslationAnimated(colourLayout, valueAnimator) }
					valueAnimator.duration = 300
					valueAnimator.start()
				}
			}
	}

	private fun setColourLayoutTranslationAnimated(colourLayout: View, valueAnimator: ValueAnimator) {
		(valueAnimator.animatedValue as Float).also { f -> colourLayout.translationX = f }
	}
	/////////////////////////////////////////////////////////////////////////////

	/////////////////////////////////////////////////////////////////////////////
	// Bind With Layout
	/////////////////////////////////////////////////////////////////////////////
	private fun bindColourPicker(picker: ColourPicker, colourList: ArrayList<Color2>, index: Int, minColours: Int, maxColours: Int) {
		// The picker's index against the list size picks the mode: an existing colour, the single
		// add slot just past the list, or hidden.
		when {
			// Display the Colour
			index < colourList.size -> {
				picker.also {
					it.visibility = View.VISIBLE
					it.isEnabled = true

					it.setColour(Colour(colourList[index]))

					it.onSliderOpeningFunction = {
						onSliderToggled(true)
						presenter.lockEditing()
						onColourPickerOpening(picker)

						presenter.sliderConfig
					}

					it.onSliderCloseFunction = {
						presenter.enableSettings()
						onColourSliderClosed()
					}

					it.onColourChangedListener = { colour -> presenter.setColourAt(index, colour) }

					it.onDeleteFunction = {
						onSliderToggled(false)
						presenter.removeColourAt(index)
					}

					it.onAdvancedFunction = {
						onSliderToggled(false)
						presenter.setSelectedColour(index, it.colour)
					}
				}
			}
			// The add slot appears only when the list is below maxColours. It is disabled, and
			// opening it asks the presenter to add a copy of the colour before it.
			index == colourList.size && colourList.size < maxColours -> { // Add Mode
				picker.also {
					it.visibility = View.VISIBLE
					it.isEnabled = false

					it.onSliderOpeningFunction = {
						onSliderToggled(true)
						presenter.lockEditing()
						onColourPickerOpening(picker)

						presenter.addColour(colourList[index - 1])

						presenter.sliderConfig
					}

					it.onSliderCloseFunction = {
						presenter.enableSettings()
						onColourSliderClosed()
					}

					it.onColourChangedListener = null

					// Delete here only closes the popups, because no colour exists yet at this
					// index.
					it.onDeleteFunction = { onSliderToggled(false) }

					it.onAdvancedFunction = {
						onSliderToggled(false)
						presenter.setSelectedColour(index, it.colour)
					}
				}
			}
			else -> { // Hide the Colour
				picker.also {
					// INVISIBLE rather than GONE, so the remaining pickers keep their positions in
					// the row.
					it.visibility = View.INVISIBLE

					it.onSliderOpeningFunction = null
					it.onColourChangedListener = null
					it.onDeleteFunction = null
				}
			}
		}

		// Delete is offered only while removing a colour would leave at least minColours. For
		// example, with a minimum of 2, three colours show delete and two do not.
		picker.verticalSliderShowDelete = colourList.size > minColours
	}

	fun bindEffect(effect: BaseEffect, isStarred: Boolean, speed: Int) {
		(effect as? ColourEffect)?.also {
			// Only ColourEffect instances have colours to bind.
			bindColours(it.colours, it.typeUpperBound, it.typeLowerBound)
		}

		// The speed row and its divider are shown only for a TimedEffect. Nothing here hides them
		// again for other effects.
		if (effect is TimedEffect) {
			view?.findViewById<View>(R.id.layout_effect_speed)?.visibility = View.VISIBLE
			view?.findViewById<View>(R.id.divider_effect_speed)?.visibility = View.VISIBLE
			// The speed bar covers 0 to 100. Assigning progress also fires the change listener
			// above.
			speedBar?.also { seekBar ->
				seekBar.max = 100
				seekBar.progress = speed
			}
		}

		// When the effect is starred, this also calls presenter.prepareSave(true) on every bind.
		setStarredActive(isStarred)

		// The duration picker is bounded from 10 up to MILLIS_IN_DAY and starts at the effect's
		// current duration.
		totalTimePicker?.setValues(10, MILLIS_IN_DAY, effect.getDuration())
	}

	fun bindColours(colourList: ArrayList<Color2>, minColours: Int, maxColours: Int) {
		// Null slots are skipped, but each remaining picker keeps its array index as its colour
		// index.
		colourPickers.forEachIndexed { index, nullablePicker -> nullablePicker?.also { picker -> bindColourPicker(picker, colourList, index, minColours, maxColours) } }
	}
	/////////////////////////////////////////////////////////////////////////////

	/////////////////////////////////////////////////////////////////////////////
	// Miscellaneous Methods
	/////////////////////////////////////////////////////////////////////////////
	private fun setParameterHolderVisible(isVisible: Boolean) {
		parameterHolder?.visibility = if (isVisible) View.VISIBLE else View.GONE
	}

	fun setColourAdvancedVisible(isVisible: Boolean) {
		colourPickers.forEach { it?.verticalSliderShowAdvanced = isVisible }
	}

	fun setStarredActive(isActive: Boolean) {
		if (isActive) {
			starredCard?.also {
				// An active star is dimmed and unclickable. The inactive branch restores full
				// opacity and routes clicks to onStarredClicked.
				it.alpha = 0.3f

				presenter.prepareSave(true)

				it.setOnClickListener(null)
			}
		} else
			starredCard?.also {
				it.alpha = 1.0f
				it.setOnClickListener { view -> onStarredClicked(it, view) }
			}
	}

	// Any toggle closes the popups. Passing false also slides the colour row back to rest.
	fun onSliderToggled(isEnabled: Boolean) {
		hideAllPopups()

		if (!isEnabled)
			resetColourLayoutOffset()
	}

	fun showPage(page: SettingsPage) {
		// The flipper child is chosen by enum ordinal, so SettingsPage order must match the order
		// of the flipper's children.
		pageFlipper?.displayedChild = page.ordinal

		view?.also { v ->
			// Get the Total Time Layout
			v.findViewById<View>(R.id.layout_effect_totaltime)?.also { totalTimeView ->
				when (page) {
					// The also block runs setParameterHolderVisible before GONE or VISIBLE is
					// assigned. The total-time row shows only on TIMES and the parameter holder
					// only on PARAMETERS.
					SettingsPage.COLOURS -> totalTimeView.visibility = View.GONE.also { setParameterHolderVisible(false) }
					SettingsPage.PARAMETERS -> totalTimeView.visibility = View.GONE.also { setParameterHolderVisible(true) }
					SettingsPage.TIMES -> totalTimeView.visibility = View.VISIBLE.also { setParameterHolderVisible(false) }
					else -> {}
				}
			}
		}
	}
	/////////////////////////////////////////////////////////////////////////////
}
