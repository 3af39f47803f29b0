/*
 * Holds daily, unrealized and realized profit and loss values, all 0 when built with no arguments.
 */
package de.ralteno.twsorderbot.utils;

public class PnLStats {

    private double dailyPnL = 0;
    private double unrealizedPnL = 0;
    private double realizedPnL = 0;

    public PnLStats(){
        super();
    }

    public PnLStats(double dailyPnL, double unrealizedPnL, double realizedPnL) {
        this.dailyPnL = dailyPnL;
        this.unrealizedPnL = unrealizedPnL;
        this.realizedPnL = realizedPnL;
    }

    public String toString(){
        return "PnLStats{" +
                "dailyPnL=" + dailyPnL +
                ", unrealizedPnL=" + unrealizedPnL +
                ", realizedPnL=" + realizedPnL +
                '}';
    }

    /**
     * Only the daily figure can be read back; the other two appear only in toString.
     */
    public final double getDailyPnL() {
        return dailyPnL;
    }
}
