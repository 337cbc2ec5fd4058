package br.com.meldano;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Registra as excecoes tratadas, sem relança-las.
 */
public class ExceptionLog {

	private static final Logger LOG = Logger.getLogger(ExceptionLog.class.getName());

	public static void log(Throwable e) {
		LOG.log(Level.WARNING, e.getMessage(), e);
	}
}
