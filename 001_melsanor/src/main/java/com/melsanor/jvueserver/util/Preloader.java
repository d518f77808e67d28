package com.melsanor.jvueserver.util;

/**
 * Class named by the settings (jvueserver.preload) that is run at start-up,
 * before the native library is loaded.
 */
public interface Preloader
{
	/**
	 * Runs the preloading.
	 * @param config            The server settings (null in a document process).
	 */
	public void load(JVueSettings config) throws Exception;
}
