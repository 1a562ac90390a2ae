package app.ui.adapter

import evsalio.HardwareModel
import effect.ColourListener
import color.Color2
import fixture.FixtureComponent

/**
 * Sends each colour update both to the on-screen fixture component and to the hardware.
 */
class FixtureDrawer : ColourListener {
	// Region Fields
	private val fixtureComponent: FixtureComponent
	private val hardwareModel: HardwareModel
	// endregion
	
	// Region Public methods
	override fun setColorsAt(colours: Array<Color2>, zIndex: Int) {
		// The component is updated first. The same colours and zIndex then go to the hardware,
		// for every cell of the fixture.
		fixtureComponent.setColorsAt(colours, zIndex)
		hardwareModel.sendFixtureDataRange(
			fixtureComponent.fixture,
			colours,
			zIndex,
			fixtureComponent.fixture.getCellCount())
	}
	// endregion
	
	// Region Constructors
	constructor(fixtureComponent: FixtureComponent, hardwareModel: HardwareModel) {
		this.fixtureComponent = fixtureComponent
		this.hardwareModel = hardwareModel
	}
	// endregion
	
	companion object
}
