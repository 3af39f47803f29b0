/*
 * Sets up a desktop trading bot and then runs its trade either on a weekday schedule or once for
 * today. start loads the config, builds the window and waits on its latch, calls the trade
 * module's license and version checks, connects to TWS and branches on scheduling_type. main only
 * reports what start throws, in the window, the log and optionally Telegram. In daily mode
 * scheduleRun takes the next entry from buildSchedule and hands runScheduled to a single-thread
 * scheduler, which runs runTrade and then queues itself again, so runs never overlap. nextRun
 * links scheduling to trading, and awaitClose parks a thread for good once nothing is left to run.
 */
package de.ralteno.twsorderbot;

import de.ralteno.twsorderbot.utils.ScheduledRun;
import de.ralteno.twsorderbot.utils.TelegramNotifier;
import de.ralteno.twsorderbot.utils.TimeUtil;
import de.ralteno.twsorderbot.utils.TradeWindow;
import de.ralteno.twsorderbot.utils.TradeStatus;
import de.ralteno.twsorderbot.utils.LanguageFile;
import de.ralteno.twsorderbot.utils.ibclient.EWrapperImpl;
import de.ralteno.twsorderbot.utils.ibclient.Helpers;
import de.ralteno.twsorderbot.utils.ibclient.TradeBotModules;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import javax.swing.JTextArea;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

public class AppTagesschauTrade {

    private final static Logger logger = Logger.getGlobal();
    /**
     * Static so the catch block in main can still read the Telegram settings; start fills it from
     * the config file and then adds the nickname, nickname_human and name keys.
     */
    private static PropertiesConfiguration config;
    private TradeBotModules tradeBot;
    private EWrapperImpl ibWrapper;

    /**
     * One worker thread, so at most one scheduled task runs at a time; runScheduled queues the
     * next run only after the current one has finished.
     */
    private static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private volatile ScheduledFuture<?> scheduledRun = null;
    /**
     * Counts the runs started through runScheduled; it only feeds the start and completion log
     * lines.
     */
    private AtomicInteger runCounter = new AtomicInteger(0);
    private LanguageFile language;
    private JTextArea textArea;
    private TradeStatus status;
    private Helpers helpers;

    private TradeWindow window;
    /**
     * The run the next trade belongs to: set by scheduleRun in daily mode or from findToday in now
     * mode, and handed to execute_TagesschauTrade by runTrade.
     */
    private ScheduledRun nextRun;


    /**
     * Exceptions escaping start, such as a failed TWS connection, are reported here; a run on the
     * scheduler thread reports its own failures inside runTrade instead.
     */
    public static void main(String[] args) {
        AppTagesschauTrade app = new AppTagesschauTrade();
        try {
            app.start();
        } catch (Exception e) {
            logger.info("Run Aborted.");
            logger.fine(ExceptionUtils.getStackTrace(e));
            app.window.printLogAndUI(app.language.getText("run_aborted") + " " +  e.getMessage());
            // Telegram is opt-in: when send_telegram_notification is missing it defaults to false,
            // and only the window and the log get the error.
            if (config.getBoolean("send_telegram_notification", false)){
                TelegramNotifier notifier = new TelegramNotifier();
                StringBuilder sb = new StringBuilder();
                sb.append(app.language.getText("entry") + " " + config.getString("nickname_human") + " Trade");
                sb.append(System.lineSeparator());
                sb.append(app.language.getText("error")  + ": " + e.getMessage());
                sb.append(System.lineSeparator());
                notifier.sendMessage(config.getString("telegram_chat_id"), sb.toString(), logger);
            }
        }
    }

    /**
     * Works in a fixed order: config, window, waiting on the window's latch, license and version
     * checks, TWS connection, then scheduling or an immediate run. Exceptions along the way
     * propagate to main.
     */
    private void start() {


        String name = "Tagesschau Trade";
        String version = "v11";
        String keyName = "tgs";
        String keyNameCheck = "tgs";
        String keyNameHuman = "Tagesschau Trade";
        String languageFile = "de";
        final String configFile = "Tagesschau_Trade_Config.txt";



        helpers = new Helpers();
        helpers.setLocaleEnglish();
        helpers.initflatlaf(logger);
        language = new LanguageFile(languageFile);
        helpers.setLanguagFile(language);
        helpers.preventSleep();

        config = helpers.readConfigFile(configFile, logger);
        logger.fine("config file loaded");

        // setProperty replaces any value read from the file, so these three keys always hold the
        // values above and appear in the configuration dump; nickname_human also heads the
        // Telegram messages.
        config.setProperty("nickname", keyName);
        config.setProperty("nickname_human", keyNameHuman);
        config.setProperty("name", name);

        CountDownLatch startLatch = new CountDownLatch(1);
        // The window gets the latch awaited below; status is taken from the window, so it must be
        // built before any status call.
        window = new TradeWindow(name + " " + version, logger, config,
                helpers,startLatch, configFile, "/t.png", language);
        textArea = window.textArea;
        status = window.getStatus();
        helpers.initLoggerNoTextGUILogging(logger, keyName);
        window.printLogAndUI(name + ", Version " + version);
        // Only the first and last nine characters of license_key are logged, joined by six dots.
        logger.info("license key (partial): '" + StringUtils.left(config.getString("license_key"), 9) +
                "......" +  StringUtils.right(config.getString("license_key"), 9) + "'");
        try {
            // Continues only once startLatch, which was handed to the window, is counted down. An
            // interrupt is logged and start carries on.
            startLatch.await();
        } catch (InterruptedException e) {
            logger.warning(e.getMessage());
        }

        window.applySettings();
        window.showMainView();
        status.showStarted();

        tradeBot = new TradeBotModules();
        tradeBot.setLanguagFile(language);


        //first Security Check to see if valid Liscense and if enough Usage Credit left and then Disclaimer
        tradeBot.CheckLicenseAndUsageAndDisclaimer(logger, keyName, window, config);

        //second check for version update
        tradeBot.checkIfNewVersion(version, keyNameCheck, logger, window);

        //print config, license key masked
        logger.info("Configuration: ");
        Iterator<String> keys = config.getKeys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = key.equals("license_key") ? "******" : config.getString(key);
            logger.info(key + ": " + value);
        }
        logger.info("");

        // client_id and port come from the config; a wrapper that reports no connection stops
        // start with an exception that main then reports.
        ibWrapper = EWrapperImpl.getInstance(config.getInt("client_id"), config.getInt("port"),
                logger, language);
        if (!ibWrapper.isConnected()){
            status.showDisconnected();
            throw new RuntimeException(language.getText("no_connection_to_tws"));
        } else {
            status.setConnectionText(language.getText("connected"));
        }

        status.showConnected();
        status.showReady();
        tradeBot.setMarketDataPrintTimeAndCheckMultipleAccounts(logger, ibWrapper, config);


        // In daily mode start returns right after queuing the first run; everything after that
        // happens on the scheduler thread.
        if (config.getString("scheduling_type").equals("daily")){
            logger.info("Scheduling type: daily");
            scheduleRun(() -> runScheduled());
        }

        // Now mode runs on the main thread. Values other than daily and now match neither branch,
        // and start returns without trading.
        if (config.getString("scheduling_type").equals("now")){
            logger.info("Scheduling type: now");
            // With no run for today, awaitClose parks the main thread for good, so the lines after
            // it are reached only when today has a run.
            if (ScheduledRun.findToday(logger, buildSchedule()) == null){
                window.printLogAndUI(language.getText("schedule_starts_next_week"));
                status.showNoRunScheduled();
                status.setNextRunText("Für heute ist keine Ausführung geplant.");
                awaitClose(logger); }
            nextRun = ScheduledRun.findToday(logger, buildSchedule());
            runTrade();
            awaitClose(logger);
        }
    }



    /**
     * Executes one trade with the current nextRun and updates the status display. Every exception
     * is caught and reported here, so callers such as runScheduled always continue after it.
     */
    private void runTrade() {
        status.showRunning();
        try {
            // The wrapper is fetched again from client_id and port rather than taken from the
            // ibWrapper field.
            tradeBot.execute_TagesschauTrade(logger, EWrapperImpl.getInstance(
                    config.getInt("client_id"), config.getInt("port"),
                    logger, language), config, window, nextRun);
            window.printLogAndUI(language.getText("run_completed"));
            ArrayList<ScheduledRun> runs = buildSchedule();
            ScheduledRun next = ScheduledRun.findNext(logger, runs);
            // In daily mode with nothing left, this parks the scheduler thread, so runScheduled
            // never queues another run. In now mode start parks the main thread itself.
            if (next == null && config.getString("scheduling_type").equals("daily")){
                window.printLogAndUI(language.getText("schedule_starts_next_week"));
                status.clearRunState();
                awaitClose(logger);
            }
        } catch (NoSuchElementException e) {
            window.printLogAndUI(language.getText("run_aborted") + " " + e.getMessage());
            logger.fine(ExceptionUtils.getStackTrace(e));
            status.showAborted();
            if (config.getBoolean("send_telegram_notification", false)) {
                TelegramNotifier notifier = new TelegramNotifier();
                StringBuilder sb = new StringBuilder();
                sb.append(language.getText("entry") + " " + config.getString("nickname_human") + " Trade");
                sb.append(System.lineSeparator());
                sb.append(language.getText("error") + ": " + e.getMessage());
                sb.append(System.lineSeparator());
                notifier.sendMessage(config.getString("telegram_chat_id"), sb.toString(), logger);
            }
        } catch (Exception e) {
            window.printLogAndUI(language.getText("run_aborted") + " " +  e.getMessage());
            logger.fine(ExceptionUtils.getStackTrace(e));
            status.showAborted();
            if (config.getBoolean("send_telegram_notification", false)) {
                TelegramNotifier notifier = new TelegramNotifier();
                StringBuilder sb = new StringBuilder();
                sb.append(language.getText("entry") + " " + config.getString("nickname_human") + " Trade");
                sb.append(System.lineSeparator());
                sb.append(language.getText("error") + ": " + e.getMessage());
                sb.append(System.lineSeparator());
                notifier.sendMessage(config.getString("telegram_chat_id"), sb.toString(), logger);
            }
        }
    }

    /**
     * Builds five runs, ids 1 to 5 for Monday to Friday, each with its delay from now to that
     * weekday at 14:15:00. A delay can be negative: at Wednesday 15:00 the Wednesday entry gets
     * minus 45 minutes while Thursday gets 23 hours 15 minutes. On a Saturday all five fall in the
     * coming week.
     */
    private ArrayList<ScheduledRun> buildSchedule() {
        ArrayList<ScheduledRun> runs = new ArrayList<>();
        int identifier = 1;
        new TimeUtil(language);
        ZonedDateTime now = TimeUtil.now();
        // one run per weekday, Monday to Friday, at 14:15
        for (int w = 1; w <= 5; w++) {
            ScheduledRun sr = new ScheduledRun();
            sr.setId(identifier++);
            sr.setName("Tagesschau Trade");
            // The time is set first and the weekday adjusted afterwards; nextOrSame keeps the date
            // when today already is that weekday, even if 14:15 has passed.
            sr.setDelay(Duration.between(now, now.withHour(14).withMinute(15).withSecond(0).withNano(0)
                    .with(TemporalAdjusters.nextOrSame(DayOfWeek.of(w)))));
            runs.add(sr);
        }
        return runs;
    }

    /**
     * Picks the next run from a fresh schedule, shows its countdown and queues r to fire after
     * that many seconds. start calls it once, and runScheduled calls it again after each run.
     */
    private void scheduleRun(Runnable r) {
        TimeUtil timeUtil = new TimeUtil(language);
        ArrayList<ScheduledRun> runs = buildSchedule();
        nextRun = ScheduledRun.findNext(logger, runs);
        logger.info(runs.toString());
        if (nextRun == null){
            window.printLogAndUI(language.getText("schedule_starts_next_week"));
            status.showNoRunScheduled();
            // awaitClose never returns normally, so the code below only runs when nextRun is set.
            awaitClose(logger);
        }
        long delta = nextRun.getDelaySeconds();
        status.showScheduled();
        status.clearRunState();
        status.showReady();
        status.setNextRunText(nextRun.getName() + ": " + timeUtil.formatDuration(delta));
        window.printLogAndUI( "Nächster Trade: " +  nextRun.getName());
        // The optional check runs after delta is fixed but before the task is queued, so any time
        // it takes makes the run start that much later than planned.
        if(config.getBoolean("check_tws_connection", false)){
            helpers.check_tws_and_market_data(logger, delta, "SPX", config, window);
        }
        scheduledRun = scheduler.schedule(r, delta, TimeUnit.SECONDS);
    }

    // blocks the calling thread indefinitely, the latch is never counted down
    private static void awaitClose(Logger logger){
        logger.info("Finished, ready to close." );
        // Only an interrupt ends the wait, and it is rethrown unchecked, so callers never continue
        // past this call normally.
        CountDownLatch latch = new CountDownLatch(1);
        try {
            latch.await();
        } catch (InterruptedException e) {
            logger.warning(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Task body for the scheduler thread: one trade, then the next run is queued. Because runTrade
     * catches its exceptions, a failed trade still leads to rescheduling.
     */
    private void runScheduled() {
        logger.info("start run nr: " + runCounter.incrementAndGet());
        runTrade();
        logger.info("completed run: " + runCounter.get());
        logger.info("");
        scheduleRun(this::runScheduled);
    }
}
