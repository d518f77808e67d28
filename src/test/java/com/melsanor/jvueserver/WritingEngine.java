package com.melsanor.jvueserver;

import com.melsanor.core.ConvertOptions2D;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.docserver.JVcetControlImpl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.rmi.RemoteException;

/**
 * Test helper: the engine stand-in (libVueServer) with what the viewing engine adds for the
 * convert, metafile and archive tests, which the stand-in does not do: it writes a converted file
 * into the cache folder, writes metafiles, takes AutoCAD files as able to have a metafile, and
 * "extracts" every archive as member1.dwg and sub/member2.dwg. Put in place with
 * {@link DocumentsFixture#useEngine}.
 */
class WritingEngine extends JVcetControlImpl {

	private final DocumentsFixture fx;

	/**
	 * The fixture's Profiles folder is handed to the base engine; the first argument is passed as
	 * null.
	 */
	WritingEngine(DocumentsFixture fx) throws RemoteException {
		super(null, fx.path("Profiles"));
		this.fx = fx;
	}

	@Override
	public String fileConvert(long id, ConvertOptions2D options, int[] depth) {
		// The file name follows the requested format: format "pdf" writes Cache/converted.pdf
		// under the fixture home. Returns null if the write fails.
		return write(new File(fx.home, "Cache/converted." + options.getFormat()).getPath(), "converted");
	}

	@Override
	public boolean fileIsMetafileAllowed(long id) {
		return true;
	}

	@Override
	public PAN_CtlFileInfo fileInfoEx(long id, boolean shallow) throws RemoteException, VueRemoteException {
		PAN_CtlFileInfo info = super.fileInfoEx(id, shallow);
		// These values replace what the base class found, so every file reports this description
		// and type 2, whatever its content.
		info.setDescription("AutoCAD Drawing");
		info.setType(2);
		return info;
	}

	@Override
	public boolean fileCreateMetafile(long id, String name) {
		return write(name, "metafile") != null;
	}

	@Override
	public String[] fileExtractTo(long id, String directory) {
		// Names are appended to directory as they are, so directory must end with a separator. A
		// failed write leaves a null in the array.
		return new String[] { write(directory + "member1.dwg", "first member"), write(directory + "sub/member2.dwg", "second") };
	}

	private static String write(String name, String content) {
		try {
			new File(name).getParentFile().mkdirs();
			Files.write(new File(name).toPath(), content.getBytes());
			return name;
		} catch (IOException e) {
			return null;
		}
	}
}
