/*
 * Runs the module and helper calls against TwsStandIn and WebStandIn on local ports. All tests
 * share one configuration read from Tagesschau_Trade_Config.txt and one window, whose log area the
 * assertions read. Before each test the port is restored, the log emptied and server_url cleared,
 * so each test starts with no server set.
 */
package de.ralteno.twsorderbot.utils.ibclient;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import de.ralteno.twsorderbot.utils.*;

import java.awt.Container;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.NoSuchElementException;
import java.util.concurrent.*;
import java.util.logging.Logger;

import javax.swing.*;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import standin.TwsStandIn;
import standin.WebStandIn;

/** The jobs behind the licence check, called as start() calls them, against the stand-ins. */
class TradeBotModulesTest {

	private static final Logger logger = Logger.getGlobal();
	private static final LanguageFile language = new LanguageFile("de");
	private static final Helpers helpers = new Helpers();
	private static final TradeBotModules modules = new TradeBotModules();
	private static TwsStandIn tws;
	private static PropertiesConfiguration config;
	private static TradeWindow window;

	@BeforeAll
	static void start() throws Exception {
		// Listens on tws.port and reports the accounts U1 and U2, which the account checks below
		// rely on.
		tws = new TwsStandIn(0, 5000, "U1,U2");
		helpers.setLanguagFile(language);
		modules.setLanguagFile(language);
		config = helpers.readConfigFile("Tagesschau_Trade_Config.txt", logger);
		config.setProperty("nickname_human", "Tagesschau Trade");
		// The settings path "unused" is never saved to here; showMainView switches the window to
		// the log view that the assertions read.
		window = new TradeWindow("test", logger, config, helpers, new CountDownLatch(1), "unused", "/t.png", language);
		window.showMainView();
	}

	@BeforeEach
	void reset() {
		config.setProperty("port", tws.port);
		window.textArea.setText("");
		System.clearProperty("server_url");
	}

	private static EWrapperImpl wrapper() {
		return EWrapperImpl.getInstance(7, config.getInt("port"), logger, language);
	}

	private static int deadPort() throws Exception {
		// Binds a free port and closes it on return, leaving a port that nothing in these tests
		// listens on.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	void settingsEditedAndAppliedAreSaved(@TempDir Path dir) throws Exception {
		String file = Files.copy(Path.of("Tagesschau_Trade_Config.txt"), dir.resolve("s.txt")).toString();
		CountDownLatch latch = new CountDownLatch(1);
		TradeWindow settings = new TradeWindow("t", logger, helpers.readConfigFile(file, logger), helpers, latch, file, "/t.png", language);
		// Component 0 of the content pane is the form and component 1 the start button; field
		// 2*10+1 belongs to the eleventh key, which the assertion reads back as quantity.
		Container form = (Container) settings.getContentPane().getComponent(0);
		((JTextField) form.getComponent(2 * 10 + 1)).setText("5");
		((JButton) settings.getContentPane().getComponent(1)).doClick();
		// Clicking start only counts the latch down; the value reaches the file through
		// applySettings.
		assertEquals(0, latch.getCount());
		settings.applySettings();
		assertEquals(5, helpers.readConfigFile(file, logger).getInt("quantity"));
	}

	@Test
	void licenceIsRefusedByTheServerAndWithoutOne() throws Exception {
		// Without server_url the failed request leaves the answer at "invalid"; the WebStandIn
		// built with v11 must likewise end in license_invalid.
		for (String url : new String[] {null, "http://localhost:" + new WebStandIn(0, "v11").port}) {
			if (url != null) System.setProperty("server_url", url);
			assertEquals(language.getText("license_invalid"), assertThrows(RuntimeException.class,
					() -> modules.CheckLicenseAndUsageAndDisclaimer(logger, "tgs", window, config)).getMessage());
		}
	}

	@Test
	void newVersionIsAnnounced() throws Exception {
		// No server_url yet, so the failure is only logged; with the matching v11 answer the log
		// area also stays empty.
		modules.checkIfNewVersion("v11", "tgs", logger, window);
		System.setProperty("server_url", "http://localhost:" + new WebStandIn(0, "v11").port);
		modules.checkIfNewVersion("v11", "tgs", logger, window);
		assertEquals("", window.textArea.getText());
		System.setProperty("server_url", "http://localhost:" + new WebStandIn(0, "v12").port);
		modules.checkIfNewVersion("v11", "tgs", logger, window);
		assertTrue(window.textArea.getText().contains(language.getText("new_version") + " v12"));
	}

	@Test
	void telegramMessageArrives() throws Exception {
		CompletableFuture<String> received = new CompletableFuture<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// Records the path and the decoded query, so the assertion sees the text as it was
			// before URL encoding.
			received.complete(exchange.getRequestURI().getPath() + "?" + URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.setProperty("telegram_url", "http://localhost:" + server.getAddress().getPort() + "/botT0K");
		new TelegramNotifier().sendMessage("4711", "Einstieg Trade", logger);
		assertEquals("/botT0K/sendMessage?chat_id=4711&text=Einstieg Trade", received.get(5, TimeUnit.SECONDS));
		server.stop(0);
	}

	@Test
	void connectsToTwsOnlyWhereItListensAndNeedsTheAccountOfSeveral() throws Exception {
		config.setProperty("port", deadPort());
		// Nothing listens on the dead port, so the new instance never receives nextValidId.
		assertFalse(wrapper().isConnected());
		config.setProperty("port", tws.port);
		// The port differs from the last instance's, so getInstance connects anew.
		assertTrue(wrapper().isConnected());
		config.setProperty("account", "");
		// With two accounts an empty account setting throws, and naming U1 then passes.
		assertTrue(assertThrows(RuntimeException.class, () -> modules.setMarketDataPrintTimeAndCheckMultipleAccounts(
				logger, wrapper(), config)).getMessage().startsWith(language.getText("multiple_accounts")));
		config.setProperty("account", "U1");
		modules.setMarketDataPrintTimeAndCheckMultipleAccounts(logger, wrapper(), config);
	}

	@Test
	void checkBeforeRunShowsConnectionPriceAndTimeLeft() throws Exception {
		// 3660 seconds show as 0 days, 1 hour and 1 minute in German.
		helpers.check_tws_and_market_data(logger, 3660, "SPX", config, window);
		String text = window.textArea.getText();
		assertTrue(text.contains(language.getText("connected")) && text.contains("SPX: 5000.0") && text.contains("0 Tage 1 Std 1 Min"), text);
		config.setProperty("port", deadPort());
		helpers.check_tws_and_market_data(logger, 3660, "SPX", config, window);
		// On the dead port the check stops after no_connection_to_tws, so that is the last line.
		assertTrue(window.textArea.getText().endsWith(language.getText("no_connection_to_tws") + "\n"));
	}

	@Test
	void tradeSellsPutAndCallNearestTheDelta() {
		config.setProperty("account", "U2");
		config.setProperty("strike_range", 150);
		modules.execute_TagesschauTrade(logger, wrapper(), config, window, null);
		// Two occurrences of status='Filled' leave three parts after the split.
		assertEquals(3, window.textArea.getText().split("status='Filled'").length);
		// The expected expiration is today, or the following Monday when today is Saturday or
		// Sunday.
		LocalDate expiration = TimeUtil.now().toLocalDate();
		while (expiration.getDayOfWeek().getValue() > 5) expiration = expiration.plusDays(1);
		int sold = 0;
		for (Position position : wrapper().positions()) {
			if (!position.account.equals("U2")) continue;
			sold++;
			assertEquals("-2", position.pos.toString());
			assertEquals(expiration.format(DateTimeFormatter.BASIC_ISO_DATE), position.getContract().lastTradeDateOrContractMonth());
			double chosen = Math.abs(wrapper().snapshot(position.getContract()).absDelta() - 0.10);
			double strike = position.getContract().strike();
			// Each sold strike must be at least as near the 0.10 delta as the strikes 5 below and
			// 5 above it.
			for (double neighbour : new double[] {strike - 5, strike + 5}) {
				position.getContract().strike(neighbour);
				assertTrue(chosen <= Math.abs(wrapper().snapshot(position.getContract()).absDelta() - 0.10));
			}
		}
		assertEquals(2, sold);
	}

	@Test
	void noQuoteInRangeEndsTheRun() {
		// With the strict range test a range of 0 admits no strike, so no quote is found.
		config.setProperty("strike_range", 0);
		assertThrows(NoSuchElementException.class, () -> modules.execute_TagesschauTrade(logger, wrapper(), config, window, null));
	}
}
