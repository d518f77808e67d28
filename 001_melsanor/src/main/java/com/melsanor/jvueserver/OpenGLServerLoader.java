package com.melsanor.jvueserver;

import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.logger.JVueLogger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * Locates the OpenGL library jar matching the given platform.
 */
class OpenGLServerLoader 
{
    /**
     * Looked up inside jarBase; the name is joined to that directory by getOpenGLProperties.
     */
    private static final String OPENGL_PROPERTY_FILE = "opengl.properties";

    /**
     * Given the server runtime information (directly provided on the command
     * line or indirectly deduced), get the local file containing the opengl
     * libraries.
     *
     * @param jarBase       directory holding the OpenGL library jars
     * @param osName        name of the OS
     * @param osVersion     version of the OS
     * @param architecture  architecture of the machine
     * @param embedder      supported embedder extension
     * @returns the local path of a file holding the OpenGL libraries
     * @throws VueRemoteException if it cannot find the correct
     *                            library.
     */
    public static String getLocalFile(String jarBase, String osName,
                                      String osVersion, String architecture,
                                      String embedder)
        throws VueRemoteException 
    {
        // Read before jarBase is checked. A missing or unreadable property file only logs, and the
        // empty set makes every lookup below use the default jar name.
        Properties p = getOpenGLProperties(jarBase);

        osName = parseOsName(osName);
        // Lookup key, e.g. os.name "Windows 10" with architecture "amd64" gives "windows-amd64".
        String libName = osName + "-" + architecture;

        getLogger().debug("library name searched is " + libName);

        String libraryName = p.getProperty(libName);
        // Fall back on a default name when the property file has no entry.
        if (libraryName == null)
            libraryName = "jogl-natives-" + libName + ".jar";

        getLogger().debug("OpenGL library file used is " + libraryName);

        // A null or blank jarBase is rejected only here, after the property load has already tried
        // to build a path from it.
        if ((jarBase == null) || (jarBase.trim().length() == 0))
            throw new VueRemoteException();
        File path = new File(jarBase);
        File jarFile = new File(path, libraryName);

        if (!jarFile.exists()) {
            throw new VueRemoteException(
                "Failed to find OpenGL library. (OS: " + osName +
                   ", architecture: " + architecture + ")");
        } else {
            // Security check if using a path containing
            // ".." or equivalent machine symbols
            if (!jarFile.toPath().normalize().startsWith(path.toPath().normalize()))
                throw new VueRemoteException("Security check failed.");
            return jarFile.getPath();
        }
    }

    static JVueLogger getLogger()
    {
        return VCETConnection.getLogger();
    }

    /**
     * Normalizes the os.name value to a common name. Unknown names
     * are cut at the first space.
     */
    private static String parseOsName(String osName) {
        // A null osName throws NullPointerException here; the value is lower-cased, so the matches
        // below ignore case.
        String out = osName.trim().toLowerCase();

        //Convert some os.name to their common denominator. 
        if (out.indexOf("windows") != -1) {
            out = "windows";
        } else if (out.indexOf("linux") != -1) {
            out = "linux";
        } else if (out.indexOf("solaris") != -1 
            || out.indexOf("sunos") != -1) {
            out = "solaris";
        } else if (out.indexOf("hp-ux") != -1) {
            out = "hp-ux";
        } else if (out.indexOf("mac") != -1) {
            // "mac" is tested last among the families, so any name that also matches an earlier
            // family takes that family instead.
            out = "macosx";
        } else {
            // Unknown names keep only their first word, e.g. "aix 7" gives "aix". A name with no
            // space is kept whole.
            int index = out.indexOf(' ');
            if (index != -1) out = out.substring(0, index);
        }

        return out;
    }

    private static Properties getOpenGLProperties(String path) {
        Properties p = new Properties();
        FileInputStream f = null;

        try {
            // Built by string concatenation, so a null path turns into the text "null" in the file
            // name.
            String fullName = path + File.separator + OPENGL_PROPERTY_FILE;
            f = new FileInputStream(fullName);
            p.load(f);
            f.close();
        }
        catch (Throwable t) {
            // Throwable is caught, so any failure, including errors, gives an empty Properties
            // instead of propagating.
            getLogger().error("Cannot load opengl property file", t);
        }

        return p;
    }
}
