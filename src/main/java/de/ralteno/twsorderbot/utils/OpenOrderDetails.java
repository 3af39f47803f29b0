/*
 * Holds one order's fill state, with fields in the same order as the parameters of the IB API
 * EWrapper.orderStatus callback, and formats them for logging.
 */
package de.ralteno.twsorderbot.utils;

import com.ib.client.Decimal;

public class OpenOrderDetails {
    private int orderId;
    private String status;
    private Decimal filled;
    private Decimal remaining;
    private double avgFillPrice;
    private long permId;
    private int parentId;
    private double lastFillPrice;
    private int clientId;
    private String whyHeld;
    private double mktCapPrice;

    /**
     * Stores the values as given, keeping filled and remaining as the Decimal objects passed in.
     * Nothing is validated, and no setter changes them later.
     */
    public OpenOrderDetails(int orderId, String status, Decimal filled, Decimal remaining, double avgFillPrice, long permId,
                            int parentId, double lastFillPrice, int clientId, String whyHeld, double mktCapPrice) {
        this.orderId = orderId;
        this.status = status;
        this.filled = filled;
        this.remaining = remaining;
        this.avgFillPrice = avgFillPrice;
        this.permId = permId;
        this.parentId = parentId;
        this.lastFillPrice = lastFillPrice;
        this.clientId = clientId;
        this.whyHeld = whyHeld;
        this.mktCapPrice = mktCapPrice;
    }

    /**
     * Only orderId, status, filled, remaining, avgFillPrice and permId have getters; the other
     * fields appear only in toString.
     */
    public final int getOrderId() {
        return orderId;
    }

    public final String getStatus() {
        return status;
    }

    public final Decimal getFilled() {
        return filled;
    }

    public final Decimal getRemaining() {
        return remaining;
    }

    public final double getAvgFillPrice() {
        return avgFillPrice;
    }

    public final long getPermId() {
        return permId;
    }

    @Override
    public String toString() {
        // Includes all eleven fields. String fields are wrapped in single quotes, and a null
        // status or whyHeld prints as null.
        return "OpenOrderDetails{" +
                "orderId=" + orderId +
                ", status='" + status + '\'' +
                ", filled=" + filled +
                ", remaining=" + remaining +
                ", avgFillPrice=" + avgFillPrice +
                ", permId=" + permId +
                ", parentId=" + parentId +
                ", lastFillPrice=" + lastFillPrice +
                ", clientId=" + clientId +
                ", whyHeld='" + whyHeld + '\'' +
                ", mktCapPrice=" + mktCapPrice +
                '}';
    }
}
