/*
 * Drives a poll loop against an HTTP server for MIDlet subclasses. initialize reads the server
 * address, locale and poll interval from application properties and builds the request queue and
 * timer. Each response comes back through handleResponse, which hands the body to the subclass's
 * parseResponse and then walks the event codes of the response field in processSteps. Event codes
 * can change the interval, record the highest session sequence and reschedule polling through the
 * shared Timer and PollTask fields. Failures are counted in failureCount and are either retried
 * after a delay or end polling.
 */
package com.evtetor.crcs;

import app.ui.AppException;
import app.ui.EventParser;
import app.ui.HttpRequestThread;
import app.ui.LabeledValue;
import app.ui.LocaleBundle;
import app.ui.PollTask;
import app.ui.RequestQueue;
import app.ui.XmlParser;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Base MIDlet that polls a server over HTTP.
 */
public abstract class CrcsHttpPollMIDlet extends MIDlet {
    //polling interval settings
    static final long DEFAULT_POLL_INTERVAL = 15000;
    /**
     * Delay in milliseconds before each scheduled PollTask; it comes from the PollInterval
     * property or DEFAULT_POLL_INTERVAL, and a POLL_INITIALIZED event may replace it with any
     * positive value.
     */
    public static long pollInterval;
    /**
     * failureCount is incremented before it is compared, so the third failure in a row (1, 2, 3)
     * ends polling.
     */
    static final int MAX_FAILURE_COUNT = 3;
    /**
     * Milliseconds the calling thread sleeps before a failed request is queued again.
     */
    static final int RETRY_DELAY = 10000;
    /**
     * Highest session id seen so far, kept as a string but compared as an int in updateLatest.
     */
    public static String latestSequence;
    /**
     * Consecutive failed responses; handleResponse sets it back to 0 on any non-null body.
     */
    public int failureCount;

    //Labels for the CRCS Polling Event
    static final int POLL_INITIALIZED = 0;
    /**
     * Event codes matched in processSteps; REQUEST and RESUME are also compared with the rank of
     * the request.
     */
    static final int REQUEST = 2;
    static final int RESUME = 3;
    static final int TERMINATE = 7;
    public Display display;
    public String serverUrl;
    public static String baseName;
    public static String locale; //language_country
    public LocaleBundle strings;
    public String serviceName;
    public String path;
    public RequestQueue connection;
    public EventParser response;
    public XmlParser reader;
    /**
     * True only while a task from schedulePoll is pending; scheduleNextPoll leaves it untouched.
     */
    public boolean pollScheduled = false;
    public PollTask pollTask;
    public Timer timer;
    /**
     * Reset to false in initialize so that onFirstPoll fires once per initialize.
     */
    public boolean initialized;
    public boolean started = false;
    /**
     * When true, the next RESUME event or finished state calls onRefresh instead of scheduling a
     * poll, and it is cleared.
     */
    public boolean resumePending;

    public CrcsHttpPollMIDlet() {
        display = Display.getDisplay(this);
    }

    /**
     * Handles the raw data of a response; a missing body counts as a failed connection.
     *
     * @param data the response body.
     * @param request the request the response belongs to.
     */
    public void handleResponse(byte[] data, LabeledValue request) {
        // A missing body counts as one more failure; any other answer clears the counter.
        // Exceptions from parsing or step handling are swallowed here; they neither count as
        // failures nor resend the request.
        try {
            if (data == null) {
                handleConnectionFailure(strings.getString("error.unknown.net"), request);
                return;
            }
            failureCount = 0;
            parseResponse(data);
            processSteps(request);
        } catch (Exception e) {
        }
    }

    /**
     * Exceptions thrown here are swallowed by handleResponse, so processSteps runs only after a
     * parse that returns.
     */
    public abstract void parseResponse(byte[] data) throws NullPointerException, IOException, AppException;

    /**
     * Walks the codes in order and passes each one to onStep after any built-in handling.
     * TERMINATE returns at once, which skips onStep for it, the reader reset, onPollComplete and
     * resolveState. With codes {0, 3, 7}, the interval is updated, a poll is scheduled and the
     * method then returns.
     */
    public void processSteps(LabeledValue value) {
        int[] codes = response.eventCodes;

        for (int i = 0; i < codes.length; i++) {
            switch (codes[i]) {
                case POLL_INITIALIZED:
                    long interval = response.getPollInterval();
                    // A zero or negative interval keeps the current one.
                    if (interval > 0) {
                        pollInterval = interval;
                    }
                    updateLatest(response.getSessionId());
                    break;

                case RESUME:
                    if (resumePending) {
                        resumePending = false;
                        onRefresh();
                    } else {
                        schedulePoll();
                    }
                    break;
                case TERMINATE:
                    return;
            }
            // Codes without a case, such as REQUEST, reach onStep too.
            this.onStep(codes[i], i);
        }

        reader.reset();
        onPollComplete(value);
        resolveState(value, codes);
    }

    /**
     * Acts only when shouldStop accepts the last code. With exactly five codes, it refreshes for a
     * REQUEST-rank request and finishes for any other. Otherwise it refreshes if a resume is
     * pending, or else polls again. An empty codes array throws an index exception here.
     */
    public void resolveState(LabeledValue value, int[] codes) {
        //if we're done, we're done
        if (shouldStop(codes[codes.length - 1])) {
            if (codes.length == 5) {

                if (value.rank == REQUEST) {
                    onRefresh();
                } else {
                    onFinished();
                }

            }
            else if (resumePending) {
                resumePending = false;
                onRefresh();
            } else {
                schedulePoll();
            }
        }
    }

    /**
     * Cancels a pending task first, so at most one task from this method is waiting. A new
     * PollTask is needed because a java.util.Timer refuses a task that was already scheduled or
     * cancelled. timer must be non-null, which holds after initialize and before stopAll or an
     * abort.
     */
    public final void schedulePoll() {
        if (pollScheduled) {
            pollScheduled = false;
            if (pollTask != null) {
                pollTask.cancel();
            }
        }
        // the first scheduled poll notifies the subclass once
        if (!initialized) {
            onFirstPoll();
            initialized = true;
        }
        pollTask = new PollTask(this, true);

        timer.schedule(pollTask, pollInterval);
        pollScheduled = true;
    }

    /**
     * Schedules another task without cancelling the previous one and without setting
     * pollScheduled.
     */
    public final void scheduleNextPoll() {
        pollTask = new PollTask(this, false);
        timer.schedule(pollTask, pollInterval);
    }

    public abstract void onFirstPoll();

    public abstract void onRefresh();

    public abstract void onFinished();

    public abstract void onStep(int stepCode, int stepIndex);

    public abstract void onPollComplete(LabeledValue conn);

    /**
     * Builds serverUrl by plain concatenation: ServerIP "a", Port "80" and ServletPath "/p" give
     * "a:80/p".
     */
    public void initialize() {
        if (started) {
            return;
        }
        baseName = this.getAppProperty("baseName");
        locale = this.getAppProperty("locale");
        strings = createStrings();

        serverUrl = this.getAppProperty("ServerIP") + ":"
                + this.getAppProperty("Port")
                + this.getAppProperty("ServletPath");
        serviceName = this.getAppProperty("ServiceName");
        path = this.getAppProperty("Path");
        try {
            // A missing property reaches parseLong as null, which also throws
            // NumberFormatException, so both cases fall back to 15000.
            pollInterval = Long.parseLong(this.getAppProperty("PollInterval"));
        } catch (NumberFormatException nfe) {
            pollInterval = DEFAULT_POLL_INTERVAL;
        }
        initialized = false;
        connection = createConnection(serverUrl);
        timer = new Timer();
        // This task is only created here; schedulePoll replaces it with a new one before anything
        // is scheduled.
        pollTask = new PollTask(this, true);
    }

    /**
     * Handles a failed request.
     * 
     * @param message the errors.
     * @param conn the request associated with the failed response.
     */
    public final void handleConnectionFailure(String message, LabeledValue conn) {
        failureCount++;
        logError("Connection failed:" + ((HttpRequestThread) connection).lastError);
        // a security exception ends polling without retry
        if (((HttpRequestThread) connection).lastError instanceof SecurityException) {
            onPollAbort();
            try {
                pollScheduled = false;
                pollTask.cancel();
            } catch (Exception ex) {
            }
            try {
                timer.cancel();
            } catch (Exception ex) {
            }
            pollTask = null;
            timer = null;
        }
        else if (!(failureCount < MAX_FAILURE_COUNT) || "Status = -3".equals(message)) {
            onPollAbort();
            try {
                pollScheduled = false;
                pollTask.cancel();
            } catch (Exception ex) {
            }
            try {
                timer.cancel();
            } catch (Exception ex) {
            }
            pollTask = null;
            timer = null;
        } else if (conn.rank == RESUME) {
            schedulePoll();
        }
        else {
            try {
                Thread.sleep(RETRY_DELAY);
            } catch (Exception ex) {
            }

            connection.enqueue(conn); //resend the request
        }
    }

    /**
     * Returns false for every code, so resolveState does nothing unless a subclass overrides this.
     */
    public boolean shouldStop(int code) {
        return false;
    }

    public abstract void onPollAbort();

    public void startApp() {
        initialize();
    }

    /**
     * Ignores null or empty ids. The comparison is numeric: with "9" stored, "10" replaces it. A
     * non-numeric id throws NumberFormatException.
     */
    public void updateLatest(String id) {
        if (id != null && id.length() != 0) {
            if (latestSequence == null || latestSequence.length() == 0 || Integer.parseInt(id) > Integer.parseInt(latestSequence)) {
                latestSequence = id;
            }
        }
    }

    public final RequestQueue createConnection(String url) {
        return new HttpRequestThread(this, url, isGzipEnabled());
    }

    public static boolean isGzipEnabled() {
        return true;
    }

    /**
     * Each teardown step has its own try, so a null field or a failing step does not skip the
     * steps after it.
     */
    public void stopAll() {
        try {
            connection.shutdown();
        } catch (Exception e) {
        }
        try {
            reader.reset();
        } catch (Exception e) {
        }
        try {
            pollScheduled = false;
            pollTask.cancel();
        } catch (Exception ex) {
        }
        try {
            timer.cancel();
        } catch (Exception ex) {
        }
        pollTask = null;
        timer = null;
    }

    public void destroyApp(boolean arg0) {
        stopAll();
        this.notifyDestroyed();
    }

    public static void logError(String toLog) {
        System.out.println("Error:" + toLog);
    }

    /**
     * Reads the static baseName and locale, so they must be set first, as initialize does.
     */
    public static LocaleBundle createStrings() {
        return LocaleBundle.getInstance(baseName, locale);
    }
}
