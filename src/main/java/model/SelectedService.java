package model;

/**
 * One service chosen for an appointment: its id, the quantity and the price agreed for it (-1
 * means the service's own price), with the service's duration in minutes.
 */
public class SelectedService {

    private long serviceId;
    private int qty;
    private double price;
    private int duration = 0;

    public SelectedService(long serviceId, int qty, double price) {
        this.serviceId = serviceId;
        this.qty = qty;
        this.price = price;
    }

    public long getServiceId() {
        return serviceId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
