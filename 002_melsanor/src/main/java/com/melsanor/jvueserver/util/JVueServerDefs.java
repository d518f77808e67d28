/*
 * Constants for server configuration: property keys under the "jvueserver." prefix, each mostly
 * paired with a default value in the constant that follows it, plus a few fixed names, unit
 * factors and process exit codes. The interface has no methods, so it only shares these values
 * with the code that reads them.
 */
package com.melsanor.jvueserver.util;

/**
 * Without a public modifier the interface is visible only inside this package, and every field is
 * implicitly public, static and final.
 */
interface JVueServerDefs
{
    static final String PROP_VERSION_EXTRALIBS = "jvueserver.version.extralibraries";
    static final String PROP_VERSION_DEFAULT_EXTRALIBS = "";
    /**
     * These two are plain names, not property keys, so nothing looks them up in the properties.
     */
    static final String PROP_JVUESERVER_NAME = "jVueServer";
    static final String PROP_PROFILENAME = "VueServer.ini";
    static final String PROP_REBOOT_TIMEOUT = "jvueserver.reboot.timeout";
    static final String PROP_DIAGNOSTICS_PERIOD = "jvueserver.diagnostics.period";
    static final String PROP_DIAGNOSTICS_START = "jvueserver.diagnostics.start";
    static final String PROP_DIAGNOSTICS_FORMAT = "jvueserver.diagnostics.format";
    /**
     * The unit factors are used in PROP_USERS_DEFAULT_TIMEOUT and can convert between minutes,
     * seconds and milliseconds.
     */
    static final int SECONDS_PER_MINUTE = 60;
    static final int MILLIS_PER_SECOND = 1000;
    static final int PROP_REBOOT_DEFAULT_TIMEOUT = 30;
    /**
     * This key ends in a period, unlike most keys here, so it is a prefix rather than a complete
     * key; PROP_SERVER_URL follows the same pattern.
     */
    static final String PROP_RMI_HOST = "jvueserver.rmi.host.";
    static final String PROP_MARKUPS_DIR = "jvueserver.markups.directory";
    static final String PROP_MARKUPS_DEFAULT_DIR = "Markups";
    static final String PROP_MARKUPS_INIFILE = "markups.map";
    static final String PROP_MARKUPS_PERMISSIONS = "jvueserver.markups.permissions";
    static final String PROP_MARKUPS_DEFAULT_PERM = "";
    static final String PROP_MARKUPS_SYMBOL_DIR = "jvueserver.markups.symbols.directory";
    static final String PROP_MARKUPS_LOCAL_DIR = "jvueserver.markups.local.directory";
    static final String PROP_CACHE_DIR = "jvueserver.cache.directory";
    static final String PROP_CACHE_DEFAULT_DIR = "Cache";
    static final String PROP_CACHE_SIZE = "jvueserver.cache.size";
    static final int PROP_CACHE_DEFAULT_SIZE = 4096;
    static final String PROP_CACHE_MAXNUMFILES = "jvueserver.cache.maxnumfiles";
    static final int PROP_CACHE_DEFAULT_MAXNUMFILES = 64000;
    static final String PROP_CACHE_MAXLIFETIME = "jvueserver.cache.maxlifetime";
    static final int PROP_CACHE_DEFAULT_MAXLIFETIME = 30;
    static final String PROP_CACHE_ASCII = "jvueserver.cache.forceascii";
    static final int PROP_CACHE_DEFAULT_ASCII = 0;
    static final String PROP_SYMBOL_DEFAULT_DIR = "Symbols";
    /**
     * The two exit codes differ, so a failure and a requested reboot can be told apart by the exit
     * status.
     */
    static final int EXIT_CODE_FAILURE = 201;
    static final int EXIT_CODE_REBOOT = 202;
    static final String PROP_USERS_DIR = "jvueserver.users.directory";
    static final String PROP_USERS_DEFAULT_DIR = "Profiles";
    static final String PROP_LOGS_DIR = "jvueserver.logs.directory";
    static final String PROP_LOGS_DEFAULT_DIR = "Logs";
    static final String PROP_USERS_TIMEOUT = "jvueserver.users.timeout";
    /**
     * The default works out to 30 * 60 = 1800 seconds, which is thirty minutes.
     */
    static final int PROP_USERS_DEFAULT_TIMEOUT = 30 * SECONDS_PER_MINUTE;
    static final String PROP_USERS_DEFAULTINI = "jvueserver.users.defaultini";
    static final String PROP_USERS_DEFAULT_DEFAULTINI = "default.ini";
    static final String PROP_USERS_ALLUSERSINI = "jvueserver.users.allusersini";
    static final String PROP_USERS_DEFAULT_ALLUSERSINI = "allusers.ini";
    static final String PROP_SERVER_DIR = "jvueserver.server.directory";
    static final String PROP_SERVER_DEFAULT_DIR = "";
    static final String PROP_SERVER_URL = "jvueserver.server.url.";
    static final String PROP_SERVER_SHARED_ACCESS_ENABLED = "jvueserver.server.enableservershareaccess";
    static final String PROP_UI_DEFAULTFILE = "default.gui";
    static final String PROP_PROCESS_POOLSIZE = "jvueserver.processPoolSize";
}
