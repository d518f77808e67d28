package com.melsanor.jvueserver.util;

/**
 * Initializes the native preloader for the UNIX preloader.
 */
public class UnixPreloader implements Preloader
{
	/**
	 * Loads specified preloader library.  <p>
	 */
	public void load(JVueSettings config) throws Exception
	{
		try
		{
			// Any failure to load or initialise the native library, including link errors, is
			// printed and swallowed, so load never throws here.
			System.loadLibrary("UnixLauncher");
			init();
		}
		catch (Throwable t)
		{
			t.printStackTrace(System.out);
		}
	}
	
    
	public native void init();
}
