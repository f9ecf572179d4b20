/*
 * Static, focus-filtered logging through Gdx.app.log under the tag "GUM". Nothing is printed until
 * addFocus has been called; after that, a line prints only if its focus or ALL has been
 * registered. The helper methods build caller chains, thread ids, rectangle bounds and exception
 * traces, then send them through log at GENERAL focus.
 */
package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SmartLog {

	public enum LogFocus {
		ALL,
		GENERAL,
		ROOM_MANAGEMENT,
		NET_INTENTS,
		UI,
		INPUT,
		PM
	}
	
	EngineController engine;
	/**
	 * Null until the first addFocus; focuses are only ever added, never removed.
	 */
	static List<LogFocus> logFocuses;

	static boolean verbose = true;
	public SmartLog(EngineController engine) {
		this.engine = engine;
		verbose = true;
	}
	
	/**
	 * Adding a focus twice has no effect.
	 */
	public static void addFocus(LogFocus focus) {
		if (logFocuses == null) {
			logFocuses = new ArrayList<LogFocus>();
		}
		if (!logFocuses.contains(focus)) {
			logFocuses.add(focus);
		}
	}

	public static void log(String s) {
		log(s, LogFocus.GENERAL);
	}
	public static void log(String s, LogFocus focus) {
		if (logFocuses != null) {
			// Failures inside Gdx.app.log, such as before the application exists, are printed
			// rather than thrown.
			try {
				if (logFocuses.size() >= 1) {
					// With focuses {PM}, log(s, PM) prints but log(s) at GENERAL does not;
					// registering ALL prints everything.
					if (logFocuses.contains(focus) || logFocuses.contains(LogFocus.ALL)) {
						Gdx.app.log("GUM", s);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void logMethod() {
		if (logFocuses != null) {
			if (logFocuses.size() >= 1) {
				int count = 0;
				// On typical JVMs, frame 0 is getStackTrace and frame 1 is logMethod; the counter
				// skips both and stops after frame 4, so the caller and two of its callers are
				// shown.
				StackTraceElement[] trace = Thread.currentThread().getStackTrace();
				String msg = "logMethod() at " + System.currentTimeMillis() + ": ";
				for (StackTraceElement element : trace) {
					if (count > 1) {
						msg += element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber() + " < ";
					}
					count++;
					if (count > 4) {
						break;
					}
				}
				// Sent at GENERAL focus, so it shows only when GENERAL or ALL is registered.
				log(msg);
			}
		}		
	}

	public static void logThreadId(String s) {
		if (logFocuses != null) {
			if (logFocuses.size() >= 1) {
				log(s + " THREAD_ID: " + Thread.currentThread().getId());
			}
		}
	}
	
	public static void logBounds(String s, Rectangle r) {
		if (logFocuses != null) {
			if (logFocuses.size() >= 1) {
				DecimalFormat df = new DecimalFormat("#.##");
				log(s + " x/y/w/h: " + df.format(r.getX()) + "/" + df.format(r.getY()) + "/" + df.format(r.getWidth()) + "/" + df.format(r.getHeight()));
			}
		}		
	}
	
	/**
	 * The trace is built even when nothing will print; the four lines go out at GENERAL, so errors
	 * stay hidden unless GENERAL or ALL is registered.
	 */
	public static void logError(String s, Exception e) {
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement ste : e.getStackTrace()) {
		    sb.append(ste.toString());
		    sb.append("\n");
		}
		log(s);
		log("Exception cause: " + e.getCause());
		log("Exception message: " + e.getMessage());
		log("Exception Trace: " + sb.toString());
	}

	public static void logError(Exception e) {
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement ste : e.getStackTrace()) {
		    sb.append(ste.toString());
		    sb.append("\n");
		}
		try {
			log("Exception error: " + e.getClass().getName());
		} catch (Exception e1) {}
		log("Exception cause: " + e.getCause());
		log("Exception message: " + e.getMessage());
		log("Exception Trace: " + sb.toString());
	}

	/**
	 * Logs each frame as its own line, with no early focus check and including the
	 * Thread.getStackTrace frame itself.
	 */
	public static void logStackTrace(String string) {
		log(string);
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		for (StackTraceElement elem : trace) {
			log("trace: " + elem.getClassName() + "." + elem.getMethodName() + ":" + elem.getLineNumber());
		}
	}
}
