/*
 * Holds one position: account, contract, position size and average cost, with a log text that
 * includes the contract's own toString.
 */
package de.ralteno.twsorderbot.utils;

import com.ib.client.Contract;
import com.ib.client.Decimal;

public class Position {

    /**
     * account, pos and avgCost are public and can be changed directly; contract is reachable only
     * through getContract.
     */
    public String account;
    private Contract contract;
    public Decimal pos;
    public double avgCost;

    public Position(String account, Contract contract, Decimal pos, double avgCost) {
    
        this.account = account;
        this.contract = contract;
        this.pos = pos;
        this.avgCost = avgCost;
    }

    public final Contract getContract() {
        return contract;
    }

    public String toString() {
        return "Position{" +
                "account='" + account + '\'' +
                ", contract=" + contract +
                ", pos=" + pos +
                ", avgCost=" + avgCost +
                '}';
    }
}
