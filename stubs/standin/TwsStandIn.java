package standin;

import com.ib.client.*;

import java.io.*;
import java.net.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for TWS, the trading workstation (a host program, not rebuilt), for stubs/com/ib/client:
 * SPX at a fixed price, its SPXW chain (weekdays from today, strikes every 5 points), Black-Scholes
 * quotes, limit orders filled within bid and ask, positions and PnL from those fills.
 */
public final class TwsStandIn {
	private static final ZoneId NEW_YORK = ZoneId.of("America/New_York");
	private static final double VOLATILITY = 0.2;
	public final int port;
	private final double price;
	private final String accounts;
	private final AtomicInteger nextId = new AtomicInteger(1);
	private final Map<String, Fill> positions = new ConcurrentHashMap<>();

	/** A fill, or a position with its average price. */
	private record Fill(String account, Contract contract, double quantity, double price) {
	}

	public static void main(String[] args) throws IOException {
		new TwsStandIn(Integer.parseInt(args[0]), Double.parseDouble(args[1]), args[2]);
	}

	public TwsStandIn(int port, double price, String accounts) throws IOException {
		ServerSocket server = new ServerSocket(port);
		this.port = server.getLocalPort();
		this.price = price;
		this.accounts = accounts;
		new Thread(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					new Thread(() -> serve(socket)).start();
				} catch (IOException e) {
					return;
				}
			}
		}).start();
		System.out.println("TWS stand-in on port " + this.port + ", SPX " + price + ", accounts " + accounts);
	}

	private void serve(Socket socket) {
		try (socket) {
			socket.setTcpNoDelay(true);
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			while (true) {
				answer((Object[]) in.readObject(), out);
			}
		} catch (Exception e) {
			// the client has gone
		}
	}

	private void answer(Object[] m, ObjectOutputStream out) throws IOException {
		switch ((String) m[0]) {
		case "startApi":
			send(out, "nextValidId", nextId.getAndAdd(10000));
			send(out, "managedAccounts", accounts);
			break;
		case "reqCurrentTime":
			send(out, "currentTime", System.currentTimeMillis() / 1000);
			break;
		case "reqContractDetails":
			Contract index = (Contract) m[2];
			if (!isSpx(index)) {
				unknown(out, m[1], index);
				break;
			}
			// Every SPX index lookup gets the same fixed conId of 1.
			index.conId(1);
			ContractDetails details = new ContractDetails();
			details.contract(index);
			send(out, "contractDetails", m[1], details);
			send(out, "contractDetailsEnd", m[1]);
			break;
		case "reqSecDefOptParams":
			Set<Double> strikes = new TreeSet<>();
			for (double k = Math.round(price / 5) * 5 - 500; k <= price + 500; k += 5) strikes.add(k);
			send(out, "securityDefinitionOptionalParameter", m[1], "SMART", m[4], "SPXW", "100", expirations(), strikes);
			send(out, "securityDefinitionOptionalParameterEnd", m[1]);
			break;
		case "reqMktData":
			Contract contract = (Contract) m[2];
			double[] q = quote(contract);
			if (isSpx(contract)) {
				// The index last price is the fixed constructor price and never moves.
				send(out, "tickPrice", m[1], 4, price);
			} else if (q == null) {
				unknown(out, m[1], contract);
				break;
			} else {
				send(out, "tickPrice", m[1], 1, q[0]);
				send(out, "tickPrice", m[1], 2, q[1]);
				// The implied volatility reported is always the fixed 0.2 that the model prices
				// with.
				send(out, "tickOptionComputation", m[1], VOLATILITY, q[3], q[2], q[4]);
			}
			// Every market data request ends with tickSnapshotEnd, like a one-off snapshot, where
			// TWS keeps streaming ticks until cancelled unless a snapshot was asked for.
			send(out, "tickSnapshotEnd", m[1]);
			break;
		case "placeOrder":
			place(out, (int) m[1], (Contract) m[2], (Order) m[3]);
			break;
		case "reqPositions":
			for (Fill p : positions.values()) send(out, "position", p.account, p.contract, Decimal.get(p.quantity), p.price * 100);
			send(out, "positionEnd");
			break;
		case "reqPnL":
			double pnl = 0;
			for (Fill p : positions.values()) {
				if (p.account.equals(account((String) m[2]))) pnl += p.quantity * (quote(p.contract)[2] - p.price) * 100;
			}
			// Sends one pnl answer per request, with realized PnL always 0, where TWS keeps
			// sending updates until the subscription is cancelled.
			send(out, "pnl", m[1], pnl, pnl, 0.0);
			break;
		default:
			// requests that TWS does not answer, such as reqMarketDataType
		}
	}

	/** A limit order within the model's bid and ask fills at its limit at once; others stay Submitted. */
	private void place(ObjectOutputStream out, int id, Contract contract, Order order) throws IOException {
		double[] q = quote(contract);
		if (q == null) {
			unknown(out, id, contract);
			return;
		}
		order.account(account(order.account()));
		double quantity = order.totalQuantity().doubleValue(), limit = order.lmtPrice();
		// Only limit orders priced within the model's bid and ask fill, at once, in full and at
		// the limit; market orders, which TWS would fill, stay Submitted.
		boolean filled = "LMT".equals(order.orderType()) && limit >= q[0] && limit <= q[1];
		String status = filled ? "Filled" : "Submitted";
		if (filled) {
			positions.merge(order.account() + " " + contract, new Fill(order.account(), contract, "SELL".equals(order.action()) ? -quantity : quantity, limit),
					(p, n) -> new Fill(p.account, p.contract, p.quantity + n.quantity, (p.quantity * p.price + n.quantity * n.price) / (p.quantity + n.quantity)));
		}
		send(out, "openOrder", id, contract, order, new OrderState(status));
		send(out, "orderStatus", id, status, Decimal.get(filled ? quantity : 0), Decimal.get(filled ? 0 : quantity),
				filled ? limit : 0.0, (long) id, 0, filled ? limit : 0.0, 0, "", 0.0);
	}

	/** Bid, ask, model price, delta and theta of an SPXW option; null when the chain has no such option. */
	private double[] quote(Contract c) {
		if (!"SPX".equals(c.symbol()) || !"OPT".equals(c.secType()) || c.strike() % 5 != 0 || c.right() == null
				|| !expirations().contains(c.lastTradeDateOrContractMonth())) return null;
		ZonedDateTime expiry = LocalDate.parse(c.lastTradeDateOrContractMonth(), DateTimeFormatter.BASIC_ISO_DATE).atTime(16, 0).atZone(NEW_YORK);
		double years = Math.max(Duration.between(ZonedDateTime.now(NEW_YORK), expiry).toMinutes(), 60) / 525600.0;
		double v = VOLATILITY * Math.sqrt(years), d1 = (Math.log(price / c.strike()) + v * v / 2) / v, k = c.strike();
		boolean call = c.right() == Types.Right.Call;
		double model = call ? price * cdf(d1) - k * cdf(d1 - v) : k * cdf(v - d1) - price * cdf(-d1);
		double half = 0.05 + model * 0.02;
		return new double[] {Math.max(0, Math.floor((model - half) * 20) / 20), Math.ceil((model + half) * 20) / 20, model,
				call ? cdf(d1) : cdf(d1) - 1, -price * density(d1) * VOLATILITY / (2 * Math.sqrt(years)) / 365};
	}

	private static double density(double x) {
		return Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI);
	}

	/** Standard normal distribution, polynomial approximation (error below 1e-7). */
	private static double cdf(double x) {
		double t = 1 / (1 + 0.2316419 * Math.abs(x));
		double tail = density(x) * t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
		return x > 0 ? 1 - tail : tail;
	}

	private static boolean isSpx(Contract c) {
		return "SPX".equals(c.symbol()) && "IND".equals(c.secType());
	}

	/** The next ten weekdays from today's New York date. */
	private static Set<String> expirations() {
		Set<String> days = new TreeSet<>();
		for (LocalDate d = LocalDate.now(NEW_YORK); days.size() < 10; d = d.plusDays(1)) {
			if (d.getDayOfWeek().getValue() < 6) days.add(d.format(DateTimeFormatter.BASIC_ISO_DATE));
		}
		return days;
	}

	private String account(String account) {
		return account == null || account.isEmpty() ? accounts.split(",")[0] : account;
	}

	private static void unknown(ObjectOutputStream out, Object id, Contract contract) throws IOException {
		send(out, "error", id, 200, "Unknown contract: " + contract);
	}

	private static void send(ObjectOutputStream out, Object... message) throws IOException {
		out.writeObject(message);
		out.reset();
		out.flush();
	}
}
