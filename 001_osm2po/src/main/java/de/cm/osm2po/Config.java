package de.cm.osm2po;

import de.cm.osm2po.logging.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The settings of a run, given as key=value arguments, and the beans handlers register.
 */
public class Config extends Properties {

	private final Log log = new Log();
	private final Map<String, Object> beans = new HashMap<>();

	public File getWorkDir() {
		return new File(getProperty("workDir", "."));
	}

	public Log getLog() {
		return this.log;
	}

	public void putBean(String name, Object bean) {
		this.beans.put(name, bean);
	}
}
