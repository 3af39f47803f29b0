/*
 * Wraps an option contract with its latest prices and Greeks, and offers checks for which quote
 * fields are present plus text formats for logs. Each constructor either takes ContractDetails as
 * is or wraps a bare Contract in a new ContractDetails; rank stays 0 unless it is given.
 */
package de.ralteno.twsorderbot.utils;

import com.ib.client.Contract;
import com.ib.client.ContractDetails;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class OptionQuote {
	public ContractDetails contractDetails;
	public double markPrice;
	public double bidPrice;
	public double askPrice;
	public double lastPrice;
	private double impliedVol;
	double delta;
	private double theta;
	private int rank;
	
	public OptionQuote(ContractDetails contractDetails) {
		this.contractDetails = contractDetails;
	}
	
	public OptionQuote(Contract contract) {
		this.contractDetails = new ContractDetails();
		this.contractDetails.contract(contract);
	
	}

	public OptionQuote(Contract contract, int rank) {
		this.contractDetails = new ContractDetails();
		this.contractDetails.contract(contract);
		this.rank = rank;
	}

	public OptionQuote(ContractDetails contractDetails, int rank) {
		this.contractDetails = contractDetails;
		this.rank = rank;
	}

	public final ContractDetails getContractDetails() {
		return contractDetails;
	}
	
	/**
	 * A value of exactly 0 counts as missing: implied volatility, delta and theta must be nonzero,
	 * and bid and ask must be strictly positive.
	 */
	public final boolean hasFullGreeks() {
	    return impliedVol != 0 && delta != 0 && theta != 0 && bidPrice > 0 && askPrice > 0;
	}
	
	public final boolean hasAsk() {
	    return askPrice > 0;
	}
	
	public final boolean hasBidAsk() {
	    return askPrice > 0 && bidPrice > 0;
	}
	
	public final boolean hasBidAskDelta() {
	    return askPrice > 0 && bidPrice > 0 && delta != 0;
	}

	public final boolean hasAskDelta() {
	    return askPrice > 0 && delta != 0;
	}

	/**
	 * Averages whatever is stored: bid 1.20 and ask 1.30 give 1.25, while bid 0 and ask 1.30 give
	 * 0.65.
	 */
	public final double midPrice() {
	    return (bidPrice + askPrice) / 2;
	}

	@Override
	public String toString() {
		// Prices and implied vol use two decimals and Greeks use four, always with a dot. The
		// strike uses the default locale, so 4512.5 may print with a comma, and 4500.0 prints as
		// 4500. The leading newline puts each quote of a logged list on its own line.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
		DecimalFormat df = new DecimalFormat("0.0000", symbols);
		DecimalFormat dfe = new DecimalFormat("0.00", symbols);
		DecimalFormat dfs = new DecimalFormat("0.#");
		return "\nOptionDetails{" + "details=" + contractDetails.contract().symbol() + " "
				+ contractDetails.contract().right().getApiString() + " "
				+ contractDetails.contract().lastTradeDateOrContractMonth() + " "
				+ dfs.format(contractDetails.contract().strike()) + ", markprice=" + dfe.format(markPrice)
				+ ", bidprice=" + dfe.format(bidPrice) + ", askprice=" + dfe.format(askPrice) + ", lastprice="
				+ dfe.format(lastPrice) + ", impliedVol=" + dfe.format(impliedVol) + ", delta=" + df.format(delta)
				+ ", theta=" + df.format(theta) + '}';
	}

	/**
	 * A shorter one-line form. iv and delta are multiplied by 100, so a delta of -0.15 prints as
	 * -15.00 and an iv of 0.2 as 20.00.
	 */
	public final String describe() {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
		DecimalFormat dfe = new DecimalFormat("0.00", symbols);
		DecimalFormat dfs = new DecimalFormat("0.#");
		return contractDetails.contract().right().getApiString() + " " 
							+ contractDetails.contract().lastTradeDateOrContractMonth() + ", "
							+ dfs.format(contractDetails.contract().strike()) + ", bid/ask: " 
							+ dfe.format(bidPrice) + "/" + dfe.format(askPrice) 
							+ ", iv: " + dfe.format(impliedVol * 100 ) + ", delta: "	
							+ dfe.format(delta * 100 );
	}

	public final String formatStrike() {
		DecimalFormat dfs = new DecimalFormat("0.#");
		return dfs.format(contractDetails.contract().strike());
	}
	
	/**
	 * Absolute difference, so the order of bid and ask does not matter: 1.20 and 1.35 give about
	 * 0.15.
	 */
	final public double spread () {
		return Math.abs(bidPrice - askPrice);
	}

	/**
	 * Unlike hasBidAsk, any nonzero value counts here, including negative prices.
	 */
	final public boolean hasBidAndAsk() {
		if(bidPrice != 0 && askPrice != 0) {
			return true;
		} else {
			return false;
		}
	}
	public final double getImpliedVol() {
		return impliedVol;
	}

	public final void setImpliedVol(double impliedVol) {
		this.impliedVol = impliedVol;
	}

	public final double getDelta() {
		return delta;
	}
	
	public final double absDelta() {
		return Math.abs(delta);
	}

	public final void setDelta(double delta) {
		this.delta = delta;
	}

	public final void setTheta(double theta) {
		this.theta = theta;
	}
	
	public final int getRank() {
		return rank;
	}

}
