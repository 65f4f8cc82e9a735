package gmin.app.reservations.hr2g.free;

import java.util.ArrayList;

/**
 * One time slot of a day while appointments are laid out: how many cover it, how many columns it
 * spans and which columns are taken.
 */
public class ColumnSlot {
    public int count;
    public int columns;
    public int extra;
    public ArrayList<Integer> used;
}
