/*
 * Holds one beam's X and Y position, stored together as a pair.
 */
package lighting.ssl2;

import model.Pair;

public class BeamPosition
{
    private Pair position;

    public BeamPosition(Double x, Double y)
    {
        position = new Pair(x, y);
    }
}
