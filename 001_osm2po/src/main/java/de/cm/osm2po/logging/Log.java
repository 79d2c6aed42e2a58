package de.cm.osm2po.logging;

/**
 * Writes to standard error, so that standard output carries only the results.
 */
public class Log {

	public void progress(String message) {
		System.err.println("PROGRESS " + message);
	}

	public void info(String message) {
		System.err.println("INFO " + message);
	}

	public void error(Throwable t) {
		System.err.println("ERROR " + t);
	}
}
