/*
 * Plain mutable record of one eye: drawing points, pupil size, palsy flags and amounts, and squint
 * offsets, all read and written directly through public fields.
 */
package neurology;

import java.awt.Point;

public class Eye
{
    public Point centre = new Point ();
    public Point pupilCentre = new Point ();
    public double pupilSize = 5;

    /**
     * Every palsy starts off or at zero.
     */
    public boolean abducentPalsy = false;
    public boolean oculomotorPalsy = false;
    public boolean trochlearPalsy = false;
    public double opticPalsy = 0;
    public double sympatheticPalsy = 0;
    public double parasympatheticPalsy = 0;

    public int strabismusX = 0;
    public int strabismusY = 0;

    public double mr;
    public double lr;
    public double ir;
    public double sr;
    public double io;
    public double so;
}
