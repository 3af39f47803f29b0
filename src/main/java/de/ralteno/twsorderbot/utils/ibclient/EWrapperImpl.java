/*
 * Connects to TWS on localhost and turns its callbacks into blocking calls. Each query registers
 * an Answer under a key in pending and sends the request. It then waits up to ten seconds while
 * the callbacks on the message thread add items to that Answer, until an end callback completes it
 * or an error callback for that key fails it with TWS's code and message. getInstance keeps one
 * shared connection, which counts as connected only after TWS has sent the first order id.
 */
package de.ralteno.twsorderbot.utils.ibclient;

import com.ib.client.Contract;
import com.ib.client.ContractDetails;
import com.ib.client.Decimal;
import com.ib.client.EClientSocket;
import com.ib.client.EJavaSignal;
import com.ib.client.EReader;
import com.ib.client.EWrapper;
import com.ib.client.Order;
import com.ib.client.OrderState;

import de.ralteno.twsorderbot.utils.LanguageFile;
import de.ralteno.twsorderbot.utils.OpenOrderDetails;
import de.ralteno.twsorderbot.utils.OptionChain;
import de.ralteno.twsorderbot.utils.OptionQuote;
import de.ralteno.twsorderbot.utils.OrderRecord;
import de.ralteno.twsorderbot.utils.PnLStats;
import de.ralteno.twsorderbot.utils.Position;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntConsumer;
import java.util.logging.Logger;

/** The connection to TWS; each call waits for its answers, or throws TWS's error text. */
public class EWrapperImpl implements EWrapper {

	/**
	 * Fixed negative keys for the two requests that carry no id, the time and the positions; the
	 * other keys are counted up from the order id that TWS sends.
	 */
	private static final int TIME = -2, POSITIONS = -3;
	private static EWrapperImpl instance;

	private final Logger logger;
	private final LanguageFile language;
	private final int port;
	private final EJavaSignal signal = new EJavaSignal();
	private final EClientSocket client = new EClientSocket(this, signal);
	private final CountDownLatch ready = new CountDownLatch(1);
	/**
	 * The key for requests that carry an id: it is set to TWS's next valid order id and then taken
	 * once per request, so orders and data requests share one counter.
	 */
	private final AtomicInteger nextId = new AtomicInteger();
	private final Map<Integer, Answer> pending = new ConcurrentHashMap<>();
	/**
	 * Written by managedAccounts on the message thread and read on other threads, hence volatile;
	 * it stays empty until TWS sends the list.
	 */
	volatile String[] accounts = {};

	private EWrapperImpl(int clientId, int port, Logger logger, LanguageFile language) {
		this.logger = logger;
		this.language = language;
		this.port = port;
		client.eConnect("localhost", port, clientId);
		// Without a connection no thread starts and ready stays at one, so isConnected is false
		// for this instance.
		if (!client.isConnected()) return;
		EReader reader = new EReader(client, signal);
		reader.start();
		// processMsgs runs the callbacks below on this thread until the connection drops; as a
		// daemon thread it never keeps the program alive.
		Thread loop = new Thread(() -> {
			while (client.isConnected()) {
				signal.waitForSignal();
				reader.processMsgs();
			}
		});
		loop.setDaemon(true);
		loop.start();
		try {
			// Waits at most ten seconds for nextValidId. On timeout the constructor still returns,
			// and the instance reports not connected until that callback arrives.
			ready.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			logger.warning(e.getMessage());
		}
	}

	/** The one connection, made anew when the last one is lost or was to another port. */
	public static synchronized EWrapperImpl getInstance(int clientId, int port, Logger logger, LanguageFile language) {
		// Only a lost connection or another port forces a new instance; a different clientId,
		// logger or language alone keeps the existing one.
		if (instance == null || !instance.isConnected() || instance.port != port) {
			if (instance != null) instance.client.eDisconnect();
			instance = new EWrapperImpl(clientId, port, logger, language);
		}
		return instance;
	}

	/** Connected once TWS has handed over the first order id. */
	public final boolean isConnected() {
		return client.isConnected() && ready.getCount() == 0;
	}

	public final void setMarketDataType(int type) {
		client.reqMarketDataType(type);
	}

	public final long currentTime() {
		// reqCurrentTime carries no id, so its answer is filed under TIME, and the single seconds
		// value is returned.
		return this.<Long>request(TIME, id -> client.reqCurrentTime()).get(0);
	}

	public final List<ContractDetails> contractDetails(Contract contract) {
		return request(nextId.getAndIncrement(), id -> client.reqContractDetails(id, contract));
	}

	public final List<OptionChain> optionChains(String symbol, String secType, int conId) {
		return request(nextId.getAndIncrement(), id -> client.reqSecDefOptParams(id, symbol, secType, conId));
	}

	public final OptionQuote snapshot(Contract contract) {
		// The OptionQuote goes in as the first item, so the tick callbacks fill that object in
		// place and tickSnapshotEnd completes the answer with it.
		return this.<OptionQuote>request(nextId.getAndIncrement(), id -> client.reqMktData(id, contract), new OptionQuote(contract)).get(0);
	}

	/** The order's OrderRecord and its first OpenOrderDetails. */
	public final List<Object> placeOrder(Contract contract, Order order) {
		// The order id is the key: openOrder adds an OrderRecord, and the first orderStatus adds
		// its details and ends the wait.
		return request(nextId.getAndIncrement(), id -> client.placeOrder(id, contract, order));
	}

	public final List<Position> positions() {
		return request(POSITIONS, id -> client.reqPositions());
	}

	public final PnLStats pnl(String account) {
		return this.<PnLStats>request(nextId.getAndIncrement(), id -> client.reqPnL(id, account, "")).get(0);
	}

	/** A request's answers, complete with its end message. */
	private static final class Answer extends CompletableFuture<List<Object>> {
		private final List<Object> items = new ArrayList<>();
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> request(int id, IntConsumer send, Object... first) {
		Answer answer = new Answer();
		answer.items.addAll(List.of(first));
		// Registered before sending, so answers that arrive at once still find their Answer.
		pending.put(id, answer);
		send.accept(id);
		try {
			return (List<T>) answer.get(10, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			// error completed the future exceptionally, and only its "code: message" text is
			// passed on.
			throw new RuntimeException(e.getCause().getMessage());
		} catch (InterruptedException | TimeoutException e) {
			throw new RuntimeException(language.getText("tws_timeout"));
		} finally {
			// Removed in every case, so add, end and quote drop callbacks that arrive late for
			// this key.
			pending.remove(id);
		}
	}

	private void add(int id, Object item) {
		Answer answer = pending.get(id);
		if (answer != null) answer.items.add(item);
	}

	private void end(int id) {
		Answer answer = pending.get(id);
		// The item list itself becomes the result; CompletableFuture ignores any later completion.
		if (answer != null) answer.complete(answer.items);
	}

	private OptionQuote quote(int id) {
		Answer answer = pending.get(id);
		return answer == null ? null : (OptionQuote) answer.items.get(0);
	}

	public void nextValidId(int orderId) {
		nextId.set(orderId);
		ready.countDown();
	}

	public void managedAccounts(String accountsList) {
		accounts = accountsList.split(",");
	}

	public void currentTime(long time) {
		add(TIME, time);
		end(TIME);
	}

	public void error(int id, int errorCode, String errorMsg) {
		logger.info("TWS " + id + ", " + errorCode + ": " + errorMsg);
		Answer answer = pending.get(id);
		// Messages whose id has no pending request, such as TWS's id -1 notices, are only logged.
		if (answer != null) answer.completeExceptionally(new RuntimeException(errorCode + ": " + errorMsg));
	}

	public void connectionClosed() {
		logger.info("TWS connection closed");
	}

	public void contractDetails(int reqId, ContractDetails contractDetails) {
		add(reqId, contractDetails);
	}

	public void contractDetailsEnd(int reqId) {
		end(reqId);
	}

	public void securityDefinitionOptionalParameter(int reqId, String exchange, int underlyingConId,
			String tradingClass, String multiplier, Set<String> expirations, Set<Double> strikes) {
		add(reqId, new OptionChain(reqId, exchange, underlyingConId, tradingClass, multiplier, expirations, strikes));
	}

	public void securityDefinitionOptionalParameterEnd(int reqId) {
		end(reqId);
	}

	public void tickPrice(int tickerId, int field, double price) {
		OptionQuote quote = quote(tickerId);
		if (quote == null) return;
		// Tick types 1, 2 and 4 are bid, ask and last; other fields are ignored.
		if (field == 1) quote.bidPrice = price;
		if (field == 2) quote.askPrice = price;
		if (field == 4) quote.lastPrice = price;
	}

	public void tickOptionComputation(int tickerId, double impliedVol, double delta, double optPrice, double theta) {
		OptionQuote quote = quote(tickerId);
		if (quote == null) return;
		quote.setImpliedVol(impliedVol);
		quote.setDelta(delta);
		quote.setTheta(theta);
		quote.markPrice = optPrice;
	}

	public void tickSnapshotEnd(int reqId) {
		end(reqId);
	}

	public void openOrder(int orderId, Contract contract, Order order, OrderState orderState) {
		add(orderId, new OrderRecord(orderId, contract, order, orderState));
	}

	public void orderStatus(int orderId, String status, Decimal filled, Decimal remaining, double avgFillPrice,
			long permId, int parentId, double lastFillPrice, int clientId, String whyHeld, double mktCapPrice) {
		add(orderId, new OpenOrderDetails(orderId, status, filled, remaining, avgFillPrice, permId, parentId,
				lastFillPrice, clientId, whyHeld, mktCapPrice));
		end(orderId);
	}

	public void position(String account, Contract contract, Decimal pos, double avgCost) {
		add(POSITIONS, new Position(account, contract, pos, avgCost));
	}

	public void positionEnd() {
		end(POSITIONS);
	}

	public void pnl(int reqId, double dailyPnL, double unrealizedPnL, double realizedPnL) {
		add(reqId, new PnLStats(dailyPnL, unrealizedPnL, realizedPnL));
		end(reqId);
	}
}
