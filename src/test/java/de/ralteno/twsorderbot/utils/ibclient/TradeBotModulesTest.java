package de.ralteno.twsorderbot.utils.ibclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.ralteno.twsorderbot.utils.LanguageFile;
import de.ralteno.twsorderbot.utils.Position;
import de.ralteno.twsorderbot.utils.TelegramNotifier;
import de.ralteno.twsorderbot.utils.TimeUtil;
import de.ralteno.twsorderbot.utils.TradeWindow;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.TwsStandIn;
import standin.WebStandIn;

/**
 * The jobs behind the licence check, called as start() calls them, against the stand-ins.
 */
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
		tws = new TwsStandIn(0, 5000, "U1,U2");
		helpers.setLanguagFile(language);
		modules.setLanguagFile(language);
		config = helpers.readConfigFile("Tagesschau_Trade_Config.txt", logger);
		config.setProperty("nickname", "tgs");
		config.setProperty("nickname_human", "Tagesschau Trade");
		window = new TradeWindow("test", logger, config, helpers, new CountDownLatch(1), "unused", "/t.png", language);
		window.showMainView();
	}

	@BeforeEach
	void reset() {
		config.setProperty("port", tws.port);
		config.setProperty("send_telegram_notification", false);
		window.textArea.setText("");
		System.clearProperty("server_url");
	}

	private static EWrapperImpl wrapper() {
		return EWrapperImpl.getInstance(config.getInt("client_id"), config.getInt("port"), logger, language);
	}

	private static int deadPort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static Component find(Container parent, String name) {
		for (Component c : parent.getComponents()) {
			Component found = name.equals(c.getName()) ? c : c instanceof Container ? find((Container) c, name) : null;
			if (found != null) return found;
		}
		return null;
	}

	@Test
	void settingsEditedAndAppliedAreSaved(@TempDir Path dir) throws Exception {
		Path file = Files.copy(Path.of("Tagesschau_Trade_Config.txt"), dir.resolve("settings.txt"));
		PropertiesConfiguration settings = helpers.readConfigFile(file.toString(), logger);
		CountDownLatch latch = new CountDownLatch(1);
		TradeWindow settingsWindow = new TradeWindow("t", logger, settings, helpers, latch, file.toString(), "/t.png", language);
		((JTextField) find(settingsWindow.getContentPane(), "quantity")).setText("5");
		((AbstractButton) find(settingsWindow.getContentPane(), "start")).doClick();
		assertEquals(0, latch.getCount());
		settingsWindow.applySettings();
		settingsWindow.dispose();
		assertEquals(5, helpers.readConfigFile(file.toString(), logger).getInt("quantity"));
	}

	@Test
	void licenceIsRefusedByTheServerAndWithoutOne() throws Exception {
		assertEquals(language.getText("license_invalid"), assertThrows(RuntimeException.class,
				() -> modules.CheckLicenseAndUsageAndDisclaimer(logger, "tgs", window, config)).getMessage());
		System.setProperty("server_url", "http://localhost:" + new WebStandIn(0, "v11").port);
		assertEquals(language.getText("license_invalid"), assertThrows(RuntimeException.class,
				() -> modules.CheckLicenseAndUsageAndDisclaimer(logger, "tgs", window, config)).getMessage());
	}

	@Test
	void newVersionIsAnnounced() throws Exception {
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
			received.complete(exchange.getRequestURI().getPath() + "?" + URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.setProperty("telegram_url", "http://localhost:" + server.getAddress().getPort() + "/botT0K");
		new TelegramNotifier().sendMessage("4711", "Einstieg Tagesschau Trade", logger);
		assertEquals("/botT0K/sendMessage?chat_id=4711&text=Einstieg Tagesschau Trade", received.get(5, TimeUnit.SECONDS));
		server.stop(0);
	}

	@Test
	void connectsToTwsOnlyWhereItListens() throws Exception {
		config.setProperty("port", deadPort());
		assertFalse(wrapper().isConnected());
		config.setProperty("port", tws.port);
		assertTrue(wrapper().isConnected());
	}

	@Test
	void severalAccountsNeedTheAccountSetting() {
		config.setProperty("account", "");
		assertTrue(assertThrows(RuntimeException.class, () -> modules.setMarketDataPrintTimeAndCheckMultipleAccounts(
				logger, wrapper(), config)).getMessage().startsWith(language.getText("multiple_accounts")));
		config.setProperty("account", "U1");
		modules.setMarketDataPrintTimeAndCheckMultipleAccounts(logger, wrapper(), config);
	}

	@Test
	void checkBeforeRunShowsConnectionPriceAndTimeLeft() throws Exception {
		helpers.check_tws_and_market_data(logger, 3660, "SPX", config, window);
		String text = window.textArea.getText();
		assertTrue(text.contains(language.getText("connected")) && text.contains("SPX: 5000.0") && text.contains("0 Tage 1 Std 1 Min"), text);
		config.setProperty("port", deadPort());
		helpers.check_tws_and_market_data(logger, 3660, "SPX", config, window);
		assertTrue(window.textArea.getText().endsWith(language.getText("no_connection_to_tws") + "\n"));
	}

	@Test
	void tradeSellsPutAndCallNearestTheDelta() {
		config.setProperty("account", "U2");
		config.setProperty("strike_range", 150);
		modules.execute_TagesschauTrade(logger, wrapper(), config, window, null);
		assertEquals(2, window.textArea.getText().split("status='Filled'").length - 1);
		LocalDate expiration = TimeUtil.now().toLocalDate();
		while (expiration.getDayOfWeek().getValue() > 5) expiration = expiration.plusDays(1);
		List<Position> positions = wrapper().positions().stream().filter(p -> p.account.equals("U2")).collect(Collectors.toList());
		assertEquals(2, positions.size());
		for (Position position : positions) {
			assertEquals("-2", position.pos.toString());
			assertEquals(expiration.format(DateTimeFormatter.BASIC_ISO_DATE), position.getContract().lastTradeDateOrContractMonth(), window.textArea.getText());
			double chosen = Math.abs(wrapper().snapshot(position.getContract()).absDelta() - 0.10);
			double strike = position.getContract().strike();
			for (double neighbour : new double[] {strike - 5, strike + 5}) {
				position.getContract().strike(neighbour);
				assertTrue(chosen <= Math.abs(wrapper().snapshot(position.getContract()).absDelta() - 0.10));
			}
		}
	}

	@Test
	void noQuoteInRangeEndsTheRun() {
		config.setProperty("strike_range", 0);
		assertThrows(NoSuchElementException.class, () -> modules.execute_TagesschauTrade(logger, wrapper(), config, window, null));
	}
}
