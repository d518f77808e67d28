package com.melsanor.core;

/**
 * Constants used to uniquely identify a specific remote method.
 * Each of these constants uniquely identifies a remote method that has been implemented on the server.
 */
public interface RemoteMethodConstants {
    
    /**
     * Protected internal method.
     */
    public static final String RM_Init                              = "init";
        
    /**
     * Protected internal method.
     */
    public static final String RM_Finalize                      = "finalize";
    
    /**
     * csiHandle batchExec( csiHandle clientHandle, String request, String requestEncoding )
     */
    public static final String RM_BatchExec                      = "batchExec";
    
    /**
     * csiHandle sessionOpen( csiHandle clientHandle )
     */
    public static final String RM_SessionOpen                  = "sessionOpen";
    
    /**
     * void sessionRevise( csiHandle clientHandle, csiHandle sessionHandle, String key, String param );
     */
    public static final String RM_SessionRevise                = "sessionRevise";
    
    /**
     * void sessionClose( csiHandle clientHandle, csiHandle sessionHandle );
     */
    public static final String  RM_SessionClose                    = "sessionClose";
    
    /**
     * public String sessionGetUI( csiHandle clientHandle, csiHandle sessionHandle, String page )
     */
    public static final String  RM_SessionGetUI                    = "sessionGetUI";
    
    /**
     * void sessionWriteProfile( csiHandle clientHandle, csiHandle sessionHandle )
     */
    public static final String  RM_SessionWriteProfile            = "sessionWriteProfile";
    
    /**
     * void sessionReadProfile( csiHandle clientHandle, csiHandle sessionHandle )
     */
    public static final String  RM_SessionReadProfile            = "sessionReadProfile";
    
    /**
     * OutputStream sessionGetServerOutputStream( csiHandle clientHandle, csiHandle sessionHandle, String fileID )
     */
    public static final String  RM_SessionGetServerOutputStream    = "sessionGetServerOutputStream";

    /**
     * InputStream sessionDownloadServerFile(csiHandle clientHandle, csiHandle sessionHandle, String serverFileName, String saveFilePath)
    */
    public static final String  RM_SessionDownloadServerFile    = "sessionDownloadServerFile";

    /**
     * CSnapshot fileGetCacheInfo( csiHandle clientHandle, csiHandle sessionHandle )
     */
    public static final String  RM_SessionGetFileCacheInfo        = "sessionGetFileCacheInfo";
    
    /**
     * int sessionGetState( csiHandle clientHandle, csiHandle sessionHandle)
     */
    public static final String  RM_SessionGetState                = "sessionGetState";
    
    /**
     * CSnapshot sessionGetLastError( )
     */
    public static final String  RM_SessionGetLastError            = "sessionGetLastError";
    
    /**
     * void setAuthorization(csiHandle clientHandle, csiHandle sessionHandle, String authorization )
     */
    public static final String RM_SetAuthorization               = "setAuthorization"; 

    /**
     * String getAuthorization(csiHandle clientHandle, csiHandle sessionHandle, String  )
     */
    public static final String RM_GetAuthorization               = "getAuthorization"; 
    
    /**
     * void fileGetOpenGLLibrary( )
     */
    public static final String  RM_FileGetOpenGLLibrary           = "fileGetOpenGLLibrary";
    
    /**
     * String getHost( )
     */
    public static final String  RM_GetHost                        = "getHost";
    
    /**
     * String getPK( )
     */
    public static final String  RM_GetPK                            = "getPK";
    
    
    /**
     * csiHandle serverGetState( csiHandle clientHandle, _String_ serverID)
     */
    public static final String  RM_ServerGetState               = "serverGetState";
    
    /**
     *     boolean sessionFileDownload(csiHandle clientHandle, csiHandle sessionHandle, String serverFileName, String saveFilePath)
     */
    public static final String  RM_SessionFileDownload        = "sessionFileDownload";
    
    /**
     * CSnapshot getAvailableDMSList( csiHandle clientHandle, String username, String password );
     */
    public static final String  RM_GetAvailableDMSList                = "getAvailableDMSList";
    
    /**
     * CSnapshot getDocProperties( csiHandle clientHandle, DocID docID, String conversionType, boolean returnValue );
     */
    public static final String  RM_GetDocProperties                = "getDocProperties";
    
    /**
     * csiHandle  documentInfo( XML );
     */
    public static final String  RM_DocumentInfo                        = "documentInfo";
    
    /**
     * String  fileGetGlobalAttributeInfo( csiHandle clientHandle, csiHandle fileHandle );
     */
    public static final String  RM_FileGetGlobalAttributeInfo        = "fileGetGlobalAttributeInfo";
    
    /**
     * csiHandle pageInfo( XML );
     */
    public static final String  RM_PageInfo                            = "pageInfo";
    
    /**
     * csiHandle fileOpen( XML );
     */
    public static final String  RM_FileOpen                            = "fileOpen";
    
    /**
     * int fileGetState( csiHandle clientHandle, csiHandle fileHandle );
     */
    public static final String  RM_FileGetState                        = "fileGetState";
    
    /**
     * void fileClose( csiHandle clientHandle, csiHandle fileHandle );
     */
    public static final String  RM_FileClose                        = "fileClose";
    
    /**
     * void filePrint( csiHandle clientHandle, csiHandle fileHandle, String printerName, String pageSetup, String printSettings )
     */
    public static final String  RM_FilePrint                        = "filePrint";
    
    /**
     * CSnapshot fileInfo( csiHandle clientHandle, csiHandle fileHandle )
     */
    public static final String  RM_FileInfo                            = "fileInfo";
    
    /**
     * boolean fileCanCreateMetafile( )
     */
    public static final String  RM_FileCanCreateMetafile            = "fileCanCreateMetafile";
    
    /**
     * boolean fileRender( csiHandle clientHandle, csiHandle fileHandle, String image, String name, String option, String viewName );
     */
    public static final String  RM_FileRender                    = "fileRender";
    
    /**
     * csiHandle fileClone(csiHandle clientHandle, csiHandle fileHandle, String ownerUserID, String fileName )
     */
    public static final String  RM_FileClone                    = "fileClone";
    
    /**
     * void fileSetBaseFont(csiHandle clientHandle, csiHandle fileHandle, String fontName )
     */
    public static final String  RM_FileSetBaseFont                  = "fileSetBaseFont";
    
    /**
     * CSnapshot fileGetViewportsState( csiHandle clientHandle, csiHandle fileHandle);
     */
    public static final String  RM_FileGetViewportsState            = "fileGetViewportsState";
    
    /**
     * void fileSetViewportsState( csiHandle clientHandle, csiHandle fileHandle, String viewportName );
     */
    public static final String  RM_FileSetViewportsState            = "fileSetViewportsState";
    
    /**
     * CSnapshot fileGetLayersState( csiHandle clientHandle, csiHandle fileHandle);
     */
    public static final String  RM_FileGetLayersState               = "fileGetLayersState";
    
    /**
     * void fileSetLayersState( csiHandle clientHandle, csiHandle fileHandle, String layerNames );
     */
    public static final String  RM_FileSetLayersState                = "fileSetLayersState";
    
    /**
     * CSnapshot fileGetXRefsState( csiHandle clientHandle, csiHandle fileHandle );
     */
    public static final String  RM_FileGetXRefsState                 = "fileGetXRefsState";
    
    /**
     * void fileSetXRefsState( csiHandle clientHandle, csiHandle fileHandle, String strXRefState );
     */
    public static final String  RM_FileSetXRefsState                 = "fileSetXRefsState";
    
    /**
     * CSnapshot fileGetBlocksNames(csiHandle clientHandle, csiHandle fileHandle );
     */
    public static final String  RM_FileGetBlocksNames                  = "fileGetBlocksNames";
    
    /**
     * int fileGetBlock(csiHandle clientHandle, csiHandle fileHandle, String blockName );
     */
    public static final String  RM_FileGetBlock                        = "fileGetBlock";
    
    /**
     * void fileSetBlock(csiHandle clientHandle, csiHandle fileHandle, String blockName );
     */
    public static final String  RM_FileSetBlock                        = "fileSetBlock";
    
    /**
     * void fileAddEntityHighlight(csiHandle clientHandle, csiHandle fileHandle, ArrayOfString arrayIds, String queryTable, csiColor colorValue, boolean isSelected)
     */
    public static final String  RM_FileAddEntityHighlight            = "fileAddEntityHighlight";
    
    /**
     * void fileRemoveEntityHighlight(csiHandle clientHandle, csiHandle fileHandle, ArrayOfString arrayIds, String queryTable)
     */
    public static final String  RM_FileRemoveEntityHighlight            = "fileRemoveEntityHighlight";
    
    /**
     * void fileClearEntityHighlight(csiHandle clientHandle, csiHandle fileHandle)
     */
    public static final String  RM_FileClearEntityHighlight        = "fileClearEntityHighlight";
    
    /**
     * CSnapshot fileGetViewsNames( csiHandle clientHandle, csiHandle fileHandle );
     */
    public static final String  RM_FileGetViewsNames                 = "fileGetViewsNames";
    
    /**
     * CSnapshot fileGetView(     csiHandle clientHandle, csiHandle fileHandle );
     */
    public static final String  RM_FileGetView                         = "fileGetView";
    
    /**
     * void fileSetView(      csiHandle clientHandle, csiHandle fileHandle,  String viewName );
     */
    public static final String  RM_FileSetView                         = "fileSetView";
    
    /**
     * void fileSetPage( csiHandle clientHandle, csiHandle fileHandle, int page )
     */
    public static final String RM_FileSetPage                       = "fileSetPage";
    
    /**
     * void fileSetRotate(     csiHandle clientHandle, csiHandle fileHandle, double rotateAngle );
     */
    public static final String  RM_FileSetRotate                    = "fileSetRotate";
    
    /**
     * void fileSetFlip(      csiHandle clientHandle, csiHandle fileHandle, _boolean_ b) 
     */
    public static final String  RM_FileSetFlip                         = "fileSetFlip";
    
    /**
     * CSnapshot fileGetImageEx( csiHandle clientHandle, csiHandle fileHandle, String viewName, int pageNumber )
     */
    public static final String  RM_FileGetImageEx                   = "fileGetImageEx";
    
    /**
     * void fileSetImageEx( csiHandle clientHandle, csiHandle fileHandle, CSnapshot imageParams )
     */
    public static final String  RM_FileSetImageEx                   = "fileSetImageEx";
    
    /**
     * int fileSetTileMode( csiHandle clientHandle, csiHandle fileHandle, String tileMode )
     */
    public static final String  RM_FileSetTileMode               = "fileSetTileMode";
    
    /**
     * void fileEnableModes( csiHandle clientHandle, csiHandle fileHandle, String optionStates )
     */
    public static final String  RM_FileEnableModes                 = "fileEnableModes";
    
    /**
     * void fileEnableOptions (csiHandle clientHandle, csiHandle fileHandle, csiHandle ioHandleOptions, csiHandle ioHandleResult)
     */
    public static final String  RM_FileEnableOptions             = "fileEnableOptions";
    
    /**
     * void fileGetResourceInfo(csiHandle clientHandle, csiHandle fileHandle, String resourceOptions, csiHandle ioHandleResult)
     */
    public static final String  RM_FileGetResourceInfoState = "fileGetResourceInfoState";

    /**
     * void fileGetBookmarks( csiHandle clientHandle, csiHandle fileHandle, _int_ startIndex, _int_ desiredLength, _String_ xparms, _csiHandle_ ioHandleResult )
     */
    public static final String  RM_FileGetBookmarks               = "fileGetBookmarks";

    /**
     * void fileGetLinks( csiHandle clientHandle, csiHandle fileHandle, _boolean_ isInit, _int_ index, _int_ length, _String_ xparms, _csiHandle_ ioHandleResult )
     */
    public static final String  RM_FileGetLinks                 = "fileGetLinks";
    
    /**
     * CSnapshot fileGetSpreadSheetDimensions( csiHandle clientHandle, csiHandle fileParam ) 
     */
    public static final String  RM_FileGetSpreadSheetDimensions = "fileGetSpreadSheetDimensions";

    /**
     * void fileSearch( csiHandle clientHandle, csiHandle fileHandle, String searchString, _int_  startView, _int_  startProgress, final int length, _String_  xparms, _csiHandle_ ioHandleResult )
     */
    public static final String  RM_FileSearch                   = "fileSearch";

    /**
     * void fileGetStrings( csiHandle clientHandle, csiHandle fileHandle, _int_ startIndex, _int_ desiredLength, _String_ xparms, _csiHandle_ ioHandleResult )
     */
    public static final String  RM_FileGetStrings               = "fileGetStrings";

    /**
     * void fileGetDrawingInfo( csiHandle clientHandle, _csiHandle_ fileHandle, _int_ lengthLineData, _String_ xparms, _csiHandle_ ioHandleResult )
     */
    public static final String  RM_FileGetDrawingInfo           = "fileGetDrawingInfo";

    /**
     * String fileGetConvertFormats( csiHandle clientHandle );
     */
    public static final String  RM_FileGetConvertFormats         = "fileGetConvertFormats";

    /**
     * csiHandle fileConvert( xparms );
     */
    public static final String  RM_FileConvert                     = "fileConvert";
    
    /**
     * void fileGetMetafile( csiHandle clientHandle, _csiHandle_ fileHandle, int databaseId, _String_ filePath, int compressionPercent, _csiHandle_ ioHandleResult, _String_ xparms )
     */
    public static final String  RM_FileGetMetafile                 = "fileGetMetafile";
    
    /**
     * int fileCreatePackageFile( csiHandle clientHandle, csiHandle fileParam );
     */
    public static final String  RM_FileCreatePackageFile         = "fileCreatePackageFile";
    
    /**
     * int fileGetPackageFile( csiHandle clientHandle, csiHandle fileParam, long dataIndex, long dataLength, _csiHandle_ ioHandle )
     */
    public static final String  RM_FileGetPackageFile             = "fileGetPackageFile";

    /**
     * void fileUpdatePackageFile( csiHandle clientHandle, csiHandle fileHandle, csiHandle xparmHandle, csiHandle ioHandle, csiHandle ioHandleResult)
     */    
    public static final String  RM_FileUpdatePackageFile         = "fileUpdatePackageFile";
    
    /**
     * void fileSyncPackageFile( csiHandle clientHandle, csiHandle fileHandle );
     */
    public static final String  RM_FileSyncPackageFile             = "fileSyncPackageFile";
    
    /** 
     * CSnapshot fileMarkupGetList( csiHandle clientHandle, csiHandle fileHandle )
     */
    public static final String  RM_FileMarkupGetList             = "fileMarkupGetList";
    
    /**
     * CSnapshot fileMarkupGetListFromDMS( csiHandle clientHandle, csiHandle fileHandle )
     */
    public static final String  RM_FileMarkupGetListFromDMS     = "fileMarkupGetListFromDMS";
    
    /**
     * boolean fileMarkupExists( csiHandle clientHandle, csiHandle fileHandle, String markupName )
     */
    public static final String  RM_FileMarkupExists                 = "fileMarkupExists";
    
    /**
     * void fileMarkupOpen( csiHandle clientHandle, csiHandle fileHandle, String strMarkup, String markupName )
     */
    public static final String  RM_FileMarkupOpen                    = "fileMarkupOpen";
    
    /**
     * String fileMarkupSave( csiHandle clientHandle, csiHandle fileHandle, String strMarkup )
     */
    public static final String  RM_FileMarkupSave                    = "fileMarkupSave";
    
    /**
     * void fileDeleteTempMarkups( csiHandle clientHandle, csiHandle fileHandle)
     */
    public static final String  RM_FileDeleteTempMarkups             = "fileDeleteTempMarkups";
    
    /**
     * void fileConvertMarkup( csiHandle clientHandle, csiHandle fileHandle, csiHandle xparmHandle );
     */
    public static final String  RM_FileConvertMarkup                 = "fileConvertMarkup";
   
    /**
     * String fileGetMarkupPolicy( csiHandle clientHandle, csiHandle fileHandle )
     */   
    public static final String  RM_FileGetMarkupPolicy               = "fileGetMarkupPolicy";
    
    /**
     * Property fileGetProperties( csiHandle clientHandle, csiHandle fileHandle, String returnMode );
     */
    public static final String  RM_FileGetProperties              = "fileGetProperties";

    /**
     * Property fileGetPropertiesFromDMS( csiHandle clientHandle, csiHandle fileHandle, String returnMode )
     */
    public static final String  RM_FileGetPropertiesFromDMS     = "fileGetPropertiesFromDMS";

    /**
     * void fileGetProperty( csiHandle clientHandle, csiHandle fileHandle, String xPath, String valueOption, csiHandle ioHandleResult )
     */
    public static final String  RM_FileGetProperty                  = "fileGetProperty";
    
    /**
     * void fileGetPropertyObject( csiHandle clientHandle, csiHandle fileHandle, csiHandle propertyHandle, String xPath, String flags)
     */
    public static final String  RM_FileGetPropertyObject          = "fileGetPropertyObject";
    
    /**
     * void fileDeletePropertyObject( csiHandle clientHandle, csiHandle fileHandle, String flags)
     */
    public static final String  RM_FileDeletePropertyObject        = "fileDeletePropertyObject";
    
    /**
     * void fileSetProperties( csiHandle clientHandle, csiHandle fileHandle, String propertiesData, String flags )
     */
    public static final String  RM_FileSetProperties                = "fileSetProperties";
    
    /**
     * void fileSetProperty( csiHandle clientHandle, csiHandle fileHandle, String xPath, String valueOption, String prop )
     */
    public static final String  RM_FileSetProperty                = "fileSetProperty";
    
    /**
     * void fileProcessSymbolLibrary( csiHandle clientHandle, csiHandle fileParam, int jobID )
     */
    public static final String  RM_FileProcessSymbolLibrary            = "fileProcessSymbolLibrary";
    
    /**
     * void fileGet3DEntityDefinitions( csiHandle clientHandle, csiHandle fileParam, int jobID)
     */
    public static final String  RM_FileGet3DEntityDefinitions         = "fileGet3DEntityDefinitions";
    
    /**
     * void fileGet3DTree( csiHandle clientHandle, csiHandle fileParam, int jobID );
     */
    public static final String  RM_FileGet3DTree                    = "fileGet3DTree";
    
    /**
     * void fileGet3DModelData( csiHandle clientHandle, csiHandle fileParam, int jobID);
     */
    public static final String  RM_FileGet3DModelData            = "fileGet3DModelData";
    
    /**
     * void fileCompare3DModel( csiHandle clientHandle, csiHandle fileHandle, Vector vTableList, int fileDestination, String options, int jobID);
     */
    public static final String  RM_FileCompare3DModel               = "fileCompare3DModel";
    
    /**
     * void fileEndCompare3D( csiHandle clientHandle, csiHandle fileHandle, int jobID);
     */
    public static final String  RM_FileEndCompare                    = "fileEndCompare";
    
    /**
     * void fileImport3DModel( csiHandle clientHandle, csiHandle fileHandle, int fileDestination, String filePath, int jobID);
     */
    public static final String  RM_FileImport3DModel                 = "fileImport3DModel";
    
    /**
     * void fileShow3DEntity( csiHandle clientHandle, csiHandle fileHandle, Vector entityIDsToSelect);
     */
    public static final String  RM_FileShow3DEntity                 = "fileShow3DEntity";
    
    /**
     * void fileRestore3DState( csiHandle clientHandle, csiHandle fileHandle, CSnapshot trans);
     */
    public static final String  RM_FileRestore3DState             = "fileRestore3DState";
    
    /**
     * void fileSet3DState( csiHandle clientHandle, csiHandle fileHandle, CSnapshot trans);
     */
    public static final String  RM_FileSet3DState                  = "fileSet3DState";
    
    /**
     * void fileGet3DModelViewTransform( csiHandle clientHandle, csiHandle fileParam, Vector areaElementsToGet);
     */
    public static final String  RM_FileGet3DModelViewTransform           = "fileGet3DModelViewTransform";
    
    /**
     * void fileGet3DMinimumDistance( csiHandle clientHandle, csiHandle fileParam, Vector compareElements, int jobID);
     */
    public static final String  RM_FileGet3DMinimumDistance           = "fileGet3DMinimumDistance";
    
    /**
     * void fileGet3DCollisions( csiHandle clientHandle, csiHandle fileParam, Vector compareElements, int type, int resolution, int jobID);
     */
    public static final String  RM_FileGet3DCollisions                 = "fileGet3DCollisions";
    
    /**
     * void fileGet3DEntityAttributes( csiHandle clientHandle, csiHandle fileHandle, String entityID, String assemblyPathGET, int jobID);
     */
    public static final String  RM_FileGet3DEntityAttributes             = "fileGet3DEntityAttributes";
    
    /**
     * void fileGet3DAttributeData( csiHandle clientHandle, csiHandle fileHandle, int jobID);
     */
    public static final String  RM_FileGet3DAttributeData             = "fileGet3DAttributeData";
    
     /**
     * void fileSimplifyModel( csiHandle clientHandle, csiHandle fileHandle, CSnapshot simplifyOptions);
     */
    public static final String  RM_FileSimplifyModel             = "fileSimplifyModel";

     /**
     * void fileGet3DConfiguration( csiHandle clientHandle, csiHandle fileHandle, int jobID);
     */
    public static final String  RM_FileGet3DConfiguration             = "fileGet3DConfiguration";
    
    
     /**
     * void fileGetEntityDefinitions( csiHandle clientHandle, csiHandle xparmsHandle, csiHandle ioHandleResult )
     */
    public static final String  RM_FileGetEntityDefinitions          = "fileGetEntityDefinitions";
    
     /**
     * void fileGetEntityLists( csiHandle clientHandle, csiHandle fileHandle, String type, String xparms, csiHandle ioHandleResult)
     */
    public static final String  RM_FileGetEntityLists          = "fileGetEntityLists";
    
    /**
     * void fileSetHighlight( csiHandle clientHandle, csiHandle fileHandle, String tableName, String columnName, int operator, String value, boolean isSelected);
     */
    public static final String  RM_FileSetHighlight              = "fileSetHighlight";

    /**
     * void fileGetHits( csiHandle clientHandle, csiHandle fileHandle, csiHandle xparmsHandle, csiHandle ioHandleResult)
     */
    public static final String  RM_FileGetHits                = "fileGetHits";

     /**
     * void fileGetLinkHits( csiHandle clientHandle, csiHandle fileHandle, _csiHandle_ xparms, _csiHandle_ ioHandleResult)
     */
    public static final String  RM_FileGetLinkHits                = "fileGetLinkHits";

     /**
     * void fileGetDRCViolationDetails( csiHandle clientHandle, csiHandle fileHandle, csiHandle csiHandleFile, _csiHandle_ xparms, _csiHandle_ ioHandleResult)
     */
    public static final String  RM_FileGetDRCViolationDetails        = "fileGetDRCViolationDetails";
    
    /**
     * void fileReleaseCachedData( csiHandle clientHandle, csiHandle fileHandle);
     */
    public static final String  RM_FileReleaseCachedData              = "fileReleaseCachedData";
    
    /**
     * void fileGetDesignRuleViolations( csiHandle clientHandle, csiHandle fileHandle, csiHandle ioHandleResult);
     */
    public static final String  RM_FileGetDesignRuleViolations            = "fileGetDesignRuleViolations";
    
    /**
     * String fileGetExtentsForEntityRange( csiHandle clientHandle, csiHandle fileHandle, String dbEntityIds);
     */
    public static final String  RM_FileGetExtentsForEntityRange        = "fileGetExtentsForEntityRange";
    
    /**
     * void fileGetPageForEntity( csiHandle clientHandle, csiHandle fileHandle, csiHandle ioHandleResult, int viewID, int pageID, String width, String height, String dbEntityID );
     */
    public static final String  RM_FileGetPageForEntity                = "fileGetPageForEntity";

    /**
     * void fileGetRasterData( csiHandle clientHandle, csiHandle fileHandle, String sessionId, int xDPI, int yDPI, String request);
     */
    public static final String  RM_FileGetRasterData            = "fileGetRasterData";

    /**
     * void fileGetMetafileBandListData( csiHandle clientHandle, csiHandle fileHandle, int dbEntityIDs, ArrayOfString bandList, _String_ Path )
     */
    public static final String  RM_FileGetMetafileBandListData    = "fileGetMetafileBandListData";
    
    /**
     * double fileGetMinAcuteAngle( csiHandle clientHandle, csiHandle fileHandle, int dbEntityIDs, String tableName );
     */
    public static final String  RM_FileGetMinAcuteAngle              = "fileGetMinAcuteAngle";
    
    /**
     * double fileGetMinimumDistance( csiHandle clientHandle, csiHandle fileHandle, ArrayOfInt dbEntityIDs1, ArrayOfInt dbEntityIDs2, int jobID);
     */
    public static final String  RM_FileGetMinimumDistance           = "fileGetMinimumDistance";

    /**
     * void fileSetEntityAttributes( csiHandle clientHandle, csiHandle fileHandle, String sessionID, int dbEntityID, String tableName, String attrName, String attrValue );
     */
    public static final String  RM_FileSetEntityAttributes           = "fileSetEntityAttributes";
    
    /**
     * int fileGetBomAttributes( csiHandle clientHandle, csiHandle fileParam, csiHandle ioHandleResult );
     */
    public static final String  RM_FileGetBomAttributes          = "fileGetBomAttributes";

    /**
     * void fileGetBom( csiHandle clientHandle, csiHandle fileParam, String xPath, csiHandle ioHandle );
     */
    public static final String  RM_FileGetBom                       = "fileGetBom";
    
    /**
     * String clbRegisterUser( csiHandle clientHandle, String userName, String password, String email, String description );
     */
    public static final String  RM_ClbRegisterUser              = "clbRegisterUser";
    
    /**
     * int clbUnregisterUser( csiHandle clientHandle, String userID, String userName );
     */
    public static final String  RM_ClbUnregisterUser            = "clbUnregisterUser";
    
    /**
     * CSnapshot clbGetActiveUsers( csiHandle clientHandle, String userID, String userName );
     */
    public static final String  RM_ClbGetActiveUsers            = "clbGetActiveUsers";
    
    /**
     * int clbInitSession( csiHandle clientHandle, String userID, String userName, String fileName );
     */
    public static final String  RM_ClbInitSession               = "clbInitSession";
    
    /**
     * void clbCloseSession( csiHandle clientHandle, String sessionID );
     */
    public static final String  RM_ClbCloseSession              = "clbCloseSession";

    /**
     * CSnapshot clbGetSessions( csiHandle clientHandle, String userID, String userName );
     */
    public static final String  RM_ClbGetSessions               = "clbGetSessions";
    
    /**
     * int clbJoinSession( csiHandle clientHandle, String userID, String sessionID );
     */
    public static final String  RM_ClbJoinSession               = "clbJoinSession";
    
    /**
     * void clbLeaveSession( csiHandle clientHandle, String userID, String sessionID );
     */
    public static final String  RM_ClbLeaveSession              = "clbLeaveSession";

    /**
     * int clbInviteUsers( csiHandle clientHandle, String fromUserID, String toUserID, String sessionID, String invitationText );
     */
    public static final String  RM_ClbInviteUsers               = "clbInviteUsers";

    /**
     * String clbRequestControl( csiHandle clientHandle, String fromUserID, String toUserID, String requestType, String requestText, boolean mutualControl, boolean acceptAuto, boolean denyAuto );
     */
    public static final String  RM_ClbRequestControl            = "clbRequestControl";
    
    /**
     * csiHandle clbRecoverSessionFromCheckPoint( csiHandle clientHandle, String userID, String sessionID );
     */
    public static final String  RM_ClbRecoverSessionFromCheckPoint          = "clbRecoverSessionFromCheckPoint";

    /**
     * void clbGrantControl( csiHandle clientHandle, String fromUserID, String toUserID, String sessionID, String requestID ) 
     */
    public static final String  RM_ClbGrantControl              = "clbGrantControl";

    /**
     * void clbDenyControl( csiHandle clientHandle, String fromUserID, String toUserID, String sessionID, String requestID );
     */
    public static final String  RM_ClbDenyControl               = "clbDenyControl";

    /**
     * void clbAssignHost( csiHandle clientHandle, String fromUserID, String toUserID, String sessionID, String requestID );
     */
    public static final String  RM_ClbAssignHost                = "clbAssignHost";

    /**
     * void clbNotifyRemoteListeners( csiHandle clientHandle, String userID, String sessionID, String notification );
     */
    public static final String  RM_ClbNotifyRemoteListeners     = "clbNotifyRemoteListeners";
    
    /**
     * CSnapshot clbGetRemoteEvents( csiHandle clientHandle, String userID, String dataType, String sessionID, boolean localCalls );
     */
    public static final String  RM_ClbGetRemoteEvents           = "clbGetRemoteEvents";

    /**
     * void clbRequestSetFilePermission( csiHandle clientHandle, String fromUserID, String toUserID, String sessionID, String fileID, boolean bReadOnly, boolean bSaveChanges)
     */
    public static final String  RM_ClbRequestSetFilePermission  = "clbRequestSetFilePermission";

    /**
     * void clbDenySetFilePermission( csiHandle clientHandle, String fromUserID, String toUserID, String sessionID, String fileID, boolean bSaveChanges);
     */
    public static final String  RM_ClbDenySetFilePermission        = "clbDenySetFilePermission";

    /**
     * void clbGrantSetFilePermission( csiHandle clientHandle, String fromUserID, String toUserID, String sessionID, String fileID, boolean bReadOnly, boolean bSaveChanges)
     */
    public static final String  RM_ClbGrantSetFilePermission    = "clbGrantSetFilePermission";

    /**
     * void clbSetFile( csiHandle clientHandle, String fromUserID, String toUserID, String sessionID, String fileID, boolean bReadOnly, boolean bSaveChanges)
     */
    public static final String  RM_ClbSetFile                    = "clbSetFile";

    /**
     * void clbMarkupSaved( csiHandle clientHandle, String fromUserID, String toUserID, String sessionID, String fileID, boolean bReadOnly, boolean bSaveChanges)
     */
    public static final String  RM_ClbMarkupSaved             = "clbMarkupSaved";

    /**
     * CSnapshot channelGetResponse( csiHandle clientHandle, int iWaitMilliseconds);
     */
    public static final String  RM_ChannelGetResponse                = "channelGetResponse";
    
}
