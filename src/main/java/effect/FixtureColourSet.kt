/*
 * Links a fixture and its colour receiver to a colour array, which by default holds colourCount
 * fresh ColourValue instances.
 */
package effect

import app.project.Fixture
import colour.ColourValue

class FixtureColourSet(val fixture: Fixture,
                       val colourReceiver: ColourReceiver,
                       colourCount: Int = 0,
                       val colours: Array<ColourValue> = Array(colourCount) { ColourValue() })
