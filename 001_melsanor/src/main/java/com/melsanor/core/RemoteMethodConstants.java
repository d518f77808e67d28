/*
 * Declares the remote method names as compile-time String constants, so any code that uses them
 * gets the text copied in at compile time and must be recompiled if a value changes.
 * RemoteMethodTable implements this interface so it can name the constants without qualification.
 * It keys its compression lookups by these exact, case-sensitive strings, and its static table
 * holds three of them: RM_SessionGetUI, RM_FileGetStrings and RM_FileGetDrawingInfo.
 */
package com.melsanor.core;

/**
 * This interface contains all the string constants used internally by the HUB and its agents.
 * <p>Each constant represents the name of a method which maybe called from the GUI client to the
 * HUB or from the HUB to one of its agents.</p>
 *
 */
public interface RemoteMethodConstants
{
	/**
	 * Fields of an interface are implicitly public, static and final, so the modifiers written
	 * here change nothing. Each name is RM_ followed by its value with the first letter
	 * capitalized, as RM_Init holds "init".
	 */
	public static final String	RM_Init								= "init";
	public static final String	RM_Finalize							= "finalize";
	public static final String	RM_BatchExec						= "batchExec";

	/**
	 * Session-level names start with "session". A lookup in RemoteMethodTable matches the whole
	 * string, so "sessionOpen" and "SessionOpen" would be different keys.
	 */
	public static final String	RM_SessionOpen						= "sessionOpen";
	public static final String	RM_SessionRevise					= "sessionRevise";
	public static final String	RM_SessionClose						= "sessionClose";
	/**
	 * RemoteMethodTable's static block puts this value into its compression table with
	 * Boolean.TRUE, so resultNeedsCompression("sessionGetUI") returns true.
	 */
	public static final String	RM_SessionGetUI						= "sessionGetUI";
	public static final String	RM_SessionWriteProfile				= "sessionWriteProfile";
	public static final String	RM_SessionReadProfile				= "sessionReadProfile";
	public static final String	RM_SessionGetServerOutputStream		= "sessionGetServerOutputStream";
	public static final String	RM_SessionGetFileCacheInfo			= "sessionGetFileCacheInfo";
	public static final String	RM_SessionGetState					= "sessionGetState";
	public static final String	RM_SessionGetLastError				= "sessionGetLastError";
	public static final String	RM_SessionDownloadServerFile		= "sessionDownloadServerFile";

	/**
	 * The blank lines that group these names are only layout; no lookup depends on which group a
	 * constant sits in.
	 */
	public static final String	RM_SetAuthorization					= "setAuthorization";
	public static final String	RM_GetAuthorization					= "getAuthorization";
	public static final String	RM_FileGetOpenGLLibrary				= "fileGetOpenGLLibrary";

	public static final String	RM_GetHost							= "getHost";
	public static final String	RM_ServerGetState					= "serverGetState";

	/**
	 * Values must stay distinct, because two constants sharing one string would collapse into a
	 * single key in any Hashtable keyed by method name, such as the tables in RemoteMethodTable.
	 */
	public static final String	RM_SessionFileDownload				= "sessionFileDownload";
	public static final String	RM_DocumentInfo						= "documentInfo";
	public static final String	RM_FileGetGlobalAttributeInfo		= "fileGetGlobalAttributeInfo";
	public static final String	RM_PageInfo							= "pageInfo";
	public static final String	RM_FileOpen							= "fileOpen";
	public static final String	RM_FileGetState						= "fileGetState";
	public static final String	RM_FileClose						= "fileClose";
	public static final String	RM_FilePrint						= "filePrint";
	public static final String	RM_FileInfo							= "fileInfo";
	public static final String	RM_FileRender						= "fileRender";
	public static final String	RM_FileClone						= "fileClone";
	public static final String	RM_FileSetBaseFont					= "fileSetBaseFont";
	public static final String	RM_FileGetViewportsState			= "fileGetViewportsState";
	public static final String	RM_FileSetViewportsState			= "fileSetViewportsState";

	public static final String	RM_FileGetLayersState				= "fileGetLayersState";
	public static final String	RM_FileSetLayersState				= "fileSetLayersState";

	public static final String	RM_FileGetXRefsState				= "fileGetXRefsState";
	public static final String	RM_FileSetXRefsState				= "fileSetXRefsState";
	public static final String	RM_FileGetBlocksNames				= "fileGetBlocksNames";
	public static final String	RM_FileGetBlock						= "fileGetBlock";
	public static final String	RM_FileSetBlock						= "fileSetBlock";
	public static final String	RM_FileAddEntityHighlight			= "fileAddEntityHighlight";
	public static final String	RM_FileRemoveEntityHighlight		= "fileRemoveEntityHighlight";
	public static final String	RM_FileClearEntityHighlight			= "fileClearEntityHighlight";

	public static final String	RM_FileGetViewsNames				= "fileGetViewsNames";
	public static final String	RM_FileGetView						= "fileGetView";
	public static final String	RM_FileSetView						= "fileSetView";
	public static final String	RM_FileSetPage						= "fileSetPage";
	public static final String	RM_FileSetRotate					= "fileSetRotate";
	public static final String	RM_FileSetFlip						= "fileSetFlip";
	public static final String	RM_FileGetImageEx					= "fileGetImageEx";
	public static final String	RM_FileSetImageEx					= "fileSetImageEx";
	public static final String	RM_FileSetTileMode					= "fileSetTileMode";
	public static final String	RM_FileEnableModes					= "fileEnableModes";
	public static final String	RM_FileEnableOptions				= "fileEnableOptions";
	public static final String	RM_FileGetResourceInfoState			= "fileGetResourceInfoState";
	public static final String	RM_FileGetBookmarks					= "fileGetBookmarks";
	public static final String	RM_FileGetLinks						= "fileGetLinks";
	public static final String	RM_FileGetSpreadSheetDimensions		= "fileGetSpreadSheetDimensions";
	public static final String	RM_FileSearch						= "fileSearch";
	/**
	 * This name is in RemoteMethodTable's static compression table, so
	 * resultNeedsCompression("fileGetStrings") returns true, while a name left out of it, such as
	 * "fileGetState", falls through to false.
	 */
	public static final String	RM_FileGetStrings					= "fileGetStrings";
	/**
	 * This is the third and last entry in that static table. The table is created with an initial
	 * capacity of 3 to match its three puts, though a Hashtable grows if more are added.
	 */
	public static final String	RM_FileGetDrawingInfo				= "fileGetDrawingInfo";
	public static final String	RM_FileGetConvertFormats			= "fileGetConvertFormats";
	public static final String	RM_FileConvert						= "fileConvert";
	public static final String	RM_FileGetMetafile					= "fileGetMetafile";
	public static final String	RM_FileGetNumDisplayLists			= "fileGetNumDisplayLists";
	public static final String	RM_FileGetLineStyleTable			= "fileGetLineStyleTable";

	public static final String	RM_FileCreatePackageFile			= "fileCreatePackageFile";
	public static final String	RM_FileGetPackageFile				= "fileGetPackageFile";
	public static final String	RM_FileSyncPackageFile				= "fileSyncPackageFile";

	/**
	 * None of the markup names, nor the property names below, is in the static compression table.
	 * A RemoteMethodTable instance reports one as compressed only after addMethod has been called
	 * with the same string.
	 */
	public static final String	RM_FileMarkupGetList				= "fileMarkupGetList";
	public static final String	RM_FileMarkupExists					= "fileMarkupExists";
	public static final String	RM_FileMarkupOpen					= "fileMarkupOpen";
	public static final String	RM_FileMarkupSave					= "fileMarkupSave";
	public static final String	RM_FileConvertMarkup				= "fileConvertMarkup";

	public static final String	RM_FileGetProperties				= "fileGetProperties";
	public static final String	RM_FileGetProperty					= "fileGetProperty";
	public static final String	RM_FileGetPropertyObject			= "fileGetPropertyObject";
	public static final String	RM_FileDeletePropertyObject			= "fileDeletePropertyObject";

	public static final String	RM_FileSetProperties				= "fileSetProperties";
	public static final String	RM_FileSetProperty					= "fileSetProperty";

	/**
	 * Digits stay inside the camel case unchanged, so RM_FileGet3DTree holds "fileGet3DTree". The
	 * value is copied into the name letter for letter, in the same way as every other constant
	 * here.
	 */
	public static final String	RM_FileProcessSymbolLibrary			= "fileProcessSymbolLibrary";
	public static final String	RM_FileGet3DTree					= "fileGet3DTree";
	public static final String	RM_FileGet3DModelData				= "fileGet3DModelData";
	public static final String	RM_FileCompare3DModel				= "fileCompare3DModel";
	public static final String	RM_FileEndCompare					= "fileEndCompare";
	public static final String	RM_FileImport3DModel				= "fileImport3DModel";
	public static final String	RM_FileShow3DEntity					= "fileShow3DEntity";
	public static final String	RM_FileRestore3DState				= "fileRestore3DState";
	public static final String	RM_FileSet3DState					= "fileSet3DState";
	public static final String	RM_FileGet3DModelViewTransform		= "fileGet3DModelViewTransform";
	public static final String	RM_FileGet3DMinimumDistance			= "fileGet3DMinimumDistance";
	public static final String	RM_FileGet3DCollisions				= "fileGet3DCollisions";
	public static final String	RM_FileGet3DEntityAttributes		= "fileGet3DEntityAttributes";
	public static final String	RM_FileSimplifyModel				= "fileSimplifyModel";

	public static final String	RM_FileGetEntityDefinitions			= "fileGetEntityDefinitions";
	public static final String	RM_FileGetEntityLists				= "fileGetEntityLists";
	public static final String	RM_FileSetHighlight					= "fileSetHighlight";
	public static final String	RM_FileGetHits						= "fileGetHits";
	public static final String	RM_FileGetDRCViolationDetails		= "fileGetDRCViolationDetails";
	public static final String	RM_FileReleaseCachedData			= "fileReleaseCachedData";
	public static final String	RM_FileGetDesignRuleViolations		= "fileGetDesignRuleViolations";

	public static final String	RM_FileGetExtentsForEntityRange		= "fileGetExtentsForEntityRange";
	public static final String	RM_FileGetPageForEntity				= "fileGetPageForEntity";

	/**
	 * These band names share the prefix "fileGetMetafileBand", but lookups compare whole strings,
	 * so none of them matches another or RM_FileGetMetafile by prefix.
	 */
	public static final String	RM_FileGetMetafileBand				= "fileGetMetafileBand";
	public static final String	RM_FileGetMetafileBandCount			= "fileGetMetafileBandCount";
	public static final String	RM_FileGetMetafileBandListData		= "fileGetMetafileBandListData";

	public static final String	RM_FileGetMinAcuteAngle				= "fileGetMinAcuteAngle";
	public static final String	RM_FileGetMinimumDistance			= "fileGetMinimumDistance";

	public static final String	RM_FileSetEntityAttributes			= "fileSetEntityAttributes";

	public static final String	RM_FileGetBomAttributes				= "fileGetBomAttributes";
	public static final String	RM_FileGetBom						= "fileGetBom";

	/**
	 * "final static" means the same as the "static final" used above, because the order of
	 * modifiers has no effect in Java. Names from here on carry the "clb" prefix.
	 */
	public final static String	RM_ClbRegisterUser					= "clbRegisterUser";
	public final static String	RM_ClbUnregisterUser				= "clbUnregisterUser";
	public final static String	RM_ClbGetActiveUsers				= "clbGetActiveUsers";
	public final static String	RM_ClbInitSession					= "clbInitSession";
	public final static String	RM_ClbCloseSession					= "clbCloseSession";
	public final static String	RM_ClbGetSessions					= "clbGetSessions";
	public final static String	RM_ClbJoinSession					= "clbJoinSession";
	public final static String	RM_ClbLeaveSession					= "clbLeaveSession";
	public final static String	RM_ClbInviteUsers					= "clbInviteUsers";
	public final static String	RM_ClbRequestControl				= "clbRequestControl";
	public final static String	RM_ClbRecoverSessionFromCheckPoint	= "clbRecoverSessionFromCheckPoint";
	public final static String	RM_ClbGrantControl					= "clbGrantControl";
	public final static String	RM_ClbDenyControl					= "clbDenyControl";
	public final static String	RM_ClbAssignHost					= "clbAssignHost";
	public final static String	RM_ClbNotifyRemoteListeners			= "clbNotifyRemoteListeners";
	public final static String	RM_ClbGetRemoteEvents				= "clbGetRemoteEvents";
	public final static String	RM_ClbRequestSetFilePermission		= "clbRequestSetFilePermission";
	public final static String	RM_ClbDenySetFilePermission			= "clbDenySetFilePermission";
	public final static String	RM_ClbGrantSetFilePermission		= "clbGrantSetFilePermission";
	public final static String	RM_ClbSetFile						= "clbSetFile";
	public final static String	RM_ClbMarkupSaved					= "clbMarkupSaved";
	/**
	 * This is the only name with the "channel" prefix, and it ends the list after the "clb" block.
	 */
	public final static String	RM_ChannelGetResponse				= "channelGetResponse";

}
