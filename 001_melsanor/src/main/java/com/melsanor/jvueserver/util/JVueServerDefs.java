package com.melsanor.jvueserver.util;

/**
 * Exit codes, plus section and key names for the VueServer.ini profile and their defaults.
 */
interface JVueServerDefs
{
	/* exit codes defined here */
	public static final int EXIT_CODE_FAILURE = 2001;
	public static final int EXIT_CODE_REBOOT = 2002;
    public static final String VS_JVUESERVER_NAME = "jVueServer";
	public static final String VS_PROFILENAME = "VueServer.ini";
    
    /*
     * Reboot group defs
     */
    public static final String VS_REBOOT_SECTION = "Reboot";
    public static final String VS_REBOOT_TIMEOUT = "Timeout";
    /**
     * Default for the Reboot Timeout key.
     */
    public static final int VS_REBOOT_DEFAULT_TIMEOUT = 30;
    
    /*
     * RMI group defs
     * 
     * MaximumLoad - maximum number of concurrent client connectons 
     * RMIHost - The hostname of the current machine registered in the
     * stringified reference. In some case the loopback 
     * device (127.0.0.1 or localhost) needs to be used.
     */
    public static final String VS_RMI_SECTION = "RMI";
    public static final String VS_RMI_MAXLOAD = "MaximumLoad";
    /**
     * Default for MaximumLoad.
     */
    public static final int VS_RMI_DEFAULT_MAXLOAD = 100;
    public static final String VS_RMI_HOST = "RMIHost";
    
    /*
     * Data Management Services group defs
     */
    public static final String VS_DMS_SECTION = "DMS";
    /**
     * This key has the same name as its section.
     */
    public static final String VS_DMS_ENTRY = "DMS";
    
    /*
     * Markup group defs
     */
    public static final String VS_MARKUP = "Markup";
    /**
     * This value and the Markups section name differ only by the trailing s.
     */
    public static final String VS_MARKUPS_SECTION = "Markups";
    /**
     * Key names such as Directory repeat across sections and are unique only together with their
     * section constant.
     */
    public static final String VS_MARKUPS_DIR = "Directory";
    public static final String VS_MARKUPS_INIFILE = "markups.map";
    public static final String VS_MARKUPS_PERMISSIONS = "Permissions";

    
    /*
     * Cache group defs
     */
    public static final String VS_CACHE_SECTION = "Cache";
    public static final String VS_CACHE_DIR = "Directory";
    public static final String VS_CACHE_SIZE = "Size";
    public static final String VS_CACHE_ASCII = "ForceAscii";
    /**
     * Default for the Cache Size key.
     */
    public static final int VS_CACHE_DEFAULT_SIZE = 1024;
    
    /*
     * Symbol cache group defs
     */
    public static final String VS_SYMBOL_SECTION = "Cache";
    /**
     * The symbol section is also Cache, so SymbolDir shares that section with the cache keys and
     * must not take any of their names.
     */
    public static final String VS_SYMBOL_DIR = "SymbolDir";
    
    /*
     * Server group defs
     */
    public static final String VS_SERVER_SECTION = "Server";
    public static final String VS_SERVER_DIR = "Directory";

    /*
     * OpenGL DLL path
     */
    public static final String VS_OPENGL_SECTION = "OpenGL";
    public static final String VS_OPENGL_DIR = "Directory";
    
    /*
     * Default values
     */
    public static final String VS_MARKUPS_DEFAULT_DIR = "Markups";
    public static final String VS_CACHE_DEFAULT_DIR = "Cache";
    public static final String VS_SYMBOL_DEFAULT_DIR = "Symbols";
    public static final String VS_USERS_DEFAULT_DIR = "Profiles";
    public static final String VS_MARKUPS_DEFAULT_PERM = "";
    public static final String VS_SERVER_DEFAULT_DIR = "";
    public static final String VS_OPENGL_DEFAULT_DIR = "";
    
    /*
     * User group defs
     */
    public static final String VS_USERS_SECTION = "Users";
    public static final String VS_USERS_DIR = "Directory";
    /**
     * Spelled TimeOut here but Timeout in the Reboot section, so use the constants rather than
     * retyping the key names.
     */
    public static final String VS_USERS_TIMEOUT = "TimeOut";
    public static final String VS_USERS_DEFAULTINI = "DefaultIni";
    public static final String VS_USERS_ALLUSERSINI = "AllUsersIni";
    public static final String VS_USERS_DEFAULT_DEFAULTINI = "default.ini";
    public static final String VS_USERS_DEFAULT_ALLUSERSINI = "allusers.ini";
    /**
     * Default for the Users TimeOut key.
     */
    public static final int VS_USERS_DEFAULT_TIMEOUT = 1800;

    /*
     * Sessions
     */
    public static final String VS_SESSIONS_SECTION = "Sessions";
    
    /*
     * UI Settings
     */
    public static final String VS_UI_DEFAULTFILE = "default.gui";
    
    /*
     * Process pool props
     */
    public static final String PROP_PROCESS_POOLSIZE = "jvueserver.processPoolSize";
}

// EOF
