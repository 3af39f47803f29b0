/*
 * Runs the steps around one trade: the licence, usage and disclaimer check, and the version check
 * against the server named by the system property server_url. It then sets up the account and
 * market data on an open TWS connection and places the trade itself. Each failed check ends the
 * run with a RuntimeException carrying a language text, while the version check only prints or
 * logs. setLanguagFile must be called first, since every method reads its texts from that file.
 */
package de.ralteno.twsorderbot.utils.ibclient;

import com.ib.client.Contract;
import com.ib.client.Decimal;
import com.ib.client.Order;
import com.ib.client.Types;

import de.ralteno.twsorderbot.utils.LanguageFile;
import de.ralteno.twsorderbot.utils.OptionChain;
import de.ralteno.twsorderbot.utils.OptionQuote;
import de.ralteno.twsorderbot.utils.Position;
import de.ralteno.twsorderbot.utils.ScheduledRun;
import de.ralteno.twsorderbot.utils.TelegramNotifier;
import de.ralteno.twsorderbot.utils.TimeUtil;
import de.ralteno.twsorderbot.utils.TradeWindow;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.configuration2.PropertiesConfiguration;

/** The checks before trading and the trade. The licence and version server is the property server_url. */
public class TradeBotModules {

	private LanguageFile language;

	public final void setLanguagFile(LanguageFile language) {
		this.language = language;
	}

	/** Only the answer "valid &lt;usage credit left&gt;" passes, then the disclaimer must be accepted. */
	public final void CheckLicenseAndUsageAndDisclaimer(Logger logger, String keyName, TradeWindow window,
			PropertiesConfiguration config) {
		// Stays "invalid" when the request fails, an unset server_url included, so no answer at
		// all means license_invalid.
		String[] answer = {"invalid"};
		try {
			answer = read("/license?product=" + keyName + "&key="
					+ URLEncoder.encode(config.getString("license_key", ""), StandardCharsets.UTF_8)).trim().split(" ");
		} catch (IOException e) {
			logger.warning("licence server: " + e);
		}
		if (!answer[0].equals("valid")) throw new RuntimeException(language.getText("license_invalid"));
		// For example "valid 3" goes on to the disclaimer, while "valid 0" or a bare "valid" gives
		// no_usage_left.
		if (answer.length < 2 || Integer.parseInt(answer[1]) <= 0) throw new RuntimeException(language.getText("no_usage_left"));
		if (JOptionPane.showConfirmDialog(window, language.getText("disclaimer"), keyName,
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			throw new RuntimeException(language.getText("disclaimer_declined"));
		}
	}

	public final void checkIfNewVersion(String version, String keyName, Logger logger, TradeWindow window) {
		try {
			String newest = read("/version?product=" + keyName).trim();
			// Any answer other than this version is announced, older or newer; a failed request is
			// only logged.
			if (!newest.equals(version)) window.printLogAndUI(language.getText("new_version") + " " + newest);
		} catch (IOException e) {
			logger.info(language.getText("version_check_failed") + " " + e);
		}
	}

	private static String read(String path) throws IOException {
		// With server_url unset the URL starts with "null", which URL rejects as malformed, an
		// IOException.
		try (InputStream in = new URL(System.getProperty("server_url") + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Throws when TWS manages several accounts and the setting account names none of them. */
	public final void setMarketDataPrintTimeAndCheckMultipleAccounts(Logger logger, EWrapperImpl wrapper,
			PropertiesConfiguration config) {
		wrapper.setMarketDataType(config.getInt("market_data_type"));
		// currentTime blocks for up to ten seconds and throws when TWS does not answer.
		logger.info("TWS time: " + Instant.ofEpochSecond(wrapper.currentTime()));
		List<String> accounts = Arrays.asList(wrapper.accounts);
		// One account, or none reported, passes whatever account says; with "U1,U2" an empty
		// account throws and "U1" passes.
		if (accounts.size() > 1 && !accounts.contains(config.getString("account", ""))) {
			throw new RuntimeException(language.getText("multiple_accounts") + " " + accounts);
		}
	}

	/** Sells the put and the call nearest delta of strikes closer than strike_range to SPX, at mid price. */
	public final void execute_TagesschauTrade(Logger logger, EWrapperImpl wrapper, PropertiesConfiguration config,
			TradeWindow window, ScheduledRun run) {
		logger.info("run: " + run);
		// The index's contract details supply the conId that reqSecDefOptParams needs.
		Contract index = wrapper.contractDetails(Helpers.index("SPX")).get(0).contract();
		double price = wrapper.snapshot(index).lastPrice;
		OptionChain chain = wrapper.optionChains("SPX", "IND", index.conId()).stream()
				.filter(c -> c.tradingClass.equals("SPXW")).findFirst().orElseThrow();
		String today = TimeUtil.now().toLocalDate().format(DateTimeFormatter.BASIC_ISO_DATE);
		// The yyyyMMdd strings sort like dates, so this is the earliest expiration from today on,
		// today's own included.
		String expiration = chain.expirations.stream().filter(e -> e.compareTo(today) >= 0).sorted().findFirst().orElseThrow();
		window.printLogAndUI("SPX " + price + ", " + language.getText("expiration") + " " + expiration);
		double delta = config.getDouble("delta");
		List<OptionQuote> chosen = new ArrayList<>();
		for (Types.Right right : Types.Right.values()) {
			OptionQuote best = null;
			for (double strike : chain.strikes) {
				// Strict bound: with SPX at 5000 and strike_range 150, the strike 4855 is quoted
				// and 4850 is skipped; a range of 0 leaves no strike, and the throw below ends the
				// run.
				if (Math.abs(strike - price) >= config.getDouble("strike_range")) continue;
				Contract option = new Contract();
				option.symbol("SPX");
				option.secType("OPT");
				option.exchange(chain.exchange);
				option.tradingClass(chain.tradingClass);
				option.lastTradeDateOrContractMonth(expiration);
				option.strike(strike);
				option.right(right);
				OptionQuote quote = wrapper.snapshot(option);
				// Only quotes with bid, ask and delta count. For delta 0.10 an absolute delta of
				// 0.09 beats 0.12, and on a tie the earlier strike stays.
				if (quote.hasBidAskDelta() && (best == null
						|| Math.abs(quote.absDelta() - delta) < Math.abs(best.absDelta() - delta))) best = quote;
			}
			if (best == null) throw new NoSuchElementException(language.getText("no_option_found") + " " + right);
			chosen.add(best);
		}
		String account = config.getString("account", "");
		StringBuilder entry = new StringBuilder(language.getText("entry") + " " + config.getString("nickname_human"));
		for (OptionQuote quote : chosen) {
			window.printLogAndUI(quote.describe());
			Order order = new Order();
			order.action("SELL");
			order.orderType("LMT");
			// Rounds the mid price to the nearest 0.05: 1.37 times 20 is 27.4, which rounds to 27
			// and gives 1.35.
			order.lmtPrice(Math.round(quote.midPrice() * 20) / 20.0);
			order.totalQuantity(Decimal.get(config.getInt("quantity")));
			order.account(account);
			order.orderRef(config.getString("nickname"));
			// Each answer, the OrderRecord and then the status details, goes to the window and,
			// one per line, into the Telegram text.
			for (Object answer : wrapper.placeOrder(quote.getContractDetails().contract(), order)) {
				window.printLogAndUI(answer.toString());
				entry.append(System.lineSeparator()).append(answer);
			}
		}
		for (Position position : wrapper.positions()) {
			// Prints only positions of this expiration, and only those of the set account unless
			// account is empty.
			if (expiration.equals(position.getContract().lastTradeDateOrContractMonth())
					&& (account.isEmpty() || account.equals(position.account))) window.printLogAndUI(position.toString());
		}
		window.printLogAndUI(language.getText("daily_pnl") + " " + wrapper.pnl(account).getDailyPnL());
		// Off unless the setting is present and true.
		if (config.getBoolean("send_telegram_notification", false)) {
			new TelegramNotifier().sendMessage(config.getString("telegram_chat_id"), entry.toString(), logger);
		}
	}
}
