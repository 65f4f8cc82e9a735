package widget;

/**
 * Where one appointment sits in a day's grid: its column, first slot and length in slots.
 */
public class AppointmentSlot {

    public final long dayTs;
    public final String label;
    public final int column;
    public final int slot;
    public final int servant;
    public final int slots;

    public AppointmentSlot(long dayTs, String label, int column, int slot, int servant, int slots) {
        this.dayTs = dayTs;
        this.label = label;
        this.column = column;
        this.slot = slot;
        this.servant = servant;
        this.slots = slots;
    }
}
