/*
 * Declares the operations a client calls through Java RMI on a document server: creating, cloning
 * and destroying controls, opening files, rendering, converting, reading and setting pages, views,
 * layers and 2D or 3D model data, and starting, polling and cancelling lengthy tasks. Most methods
 * take a long control id first, which has the same type that createControl and cloneControl
 * return. Every method declares RemoteException, as RMI requires, and also VueRemoteException.
 * Arrays and non-remote objects a caller passes are serialized copies on the server, so changes
 * the server makes to them never reach the caller, and results come back only as return values.
 */
package com.melsanor.jvueserver.docserver;

import com.melsanor.core.BandListData;
import com.melsanor.core.ConvertOptions2D;
import com.melsanor.core.ConvertOptions3D;
import com.melsanor.core.DRCRequest;
import com.melsanor.core.DRCViolation;
import com.melsanor.core.EntityListData;
import com.melsanor.core.MarkupConvertOptions;
import com.melsanor.core.ModelDataRequest;
import com.melsanor.core.PAN_BLOCK;
import com.melsanor.core.PAN_BOOKMARK;
import com.melsanor.core.PAN_CtlCompareFile;
import com.melsanor.core.PAN_CtlEntityHeader;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_CtlImportFile;
import com.melsanor.core.PAN_CtlLineStyle;
import com.melsanor.core.PAN_CtlMinimumDistance;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_CtlReleaseData;
import com.melsanor.core.PAN_CtlSearchInfo;
import com.melsanor.core.PAN_CtlShowEntity;
import com.melsanor.core.PAN_Format;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.core.PAN_LINK;
import com.melsanor.core.PAN_RESOURCEINFO;
import com.melsanor.core.PAN_Snap;
import com.melsanor.core.PAN_VIEW;
import com.melsanor.core.PAN_VIEWPORT;
import com.melsanor.core.PAN_XREF;
import com.melsanor.core.Pan2DHitInfo;
import com.melsanor.core.RenderOptions;
import com.melsanor.core.SymbolLibraryRequest;
import com.melsanor.core.TaskResults;
import com.melsanor.core.TreeModifier;
import com.melsanor.core.Vec2DMinimumDistance;
import com.melsanor.core.Vec2DShowEntity;
import com.melsanor.core.Vue3DShowEntity;
import com.melsanor.core.VueRemoteException;
import com.melsanor.core.WIN_INIENTRY;
import com.melsanor.jvueserver.util.UserProfile;

import java.awt.Font;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * Extending Remote lets RMI build stubs for this interface; a server object that implements it
 * must be exported before a client can call it.
 */
public interface JVcetControl extends Remote
{

    void cancelCurrentTask(long controlId)
        throws RemoteException, VueRemoteException;

    /**
     * localTask is typed Object, so it must be serializable or remote for the call to marshal; the
     * answer comes back as a TaskResults return value.
     */
    TaskResults getPartialResults(long controlId, Object localTask)
        throws RemoteException, VueRemoteException;

    /**
     * Both the task selector and its data travel as long values, and the result is a plain Object,
     * so the caller must check its runtime type before casting it.
     */
    Object execLengthyTask(long controlId, long whichLengthyTask, long taskSpecificData)
        throws RemoteException, VueRemoteException;

    /**
     * getHostName is one of the few methods here that take no control id.
     */
    String getHostName()
        throws RemoteException, VueRemoteException;

    /**
     * Returns a long of the same type that every controlId parameter uses; UserProfile must be
     * serializable or remote, or marshalling fails before the server runs.
     */
    long createControl(String dllName, UserProfile userProfile)
    throws RemoteException, VueRemoteException;

    void destroyControl(long controlID)
        throws RemoteException, VueRemoteException;

    /**
     * Keyed by the same dllName string that createControl takes, not by a control id.
     */
    void destroyControls(String dllName)
    throws RemoteException, VueRemoteException;

    /**
     * Takes the file as a url string, with user, an int fileRights and a conversionOptions string;
     * it returns nothing, so a failure reaches the caller only as an exception.
     */
    void fileOpen(long controlId, String url, String user, int fileRights,
        String conversionOptions, boolean readOnly)
        throws RemoteException, VueRemoteException;

    void updateProfile(long controlId, WIN_INIENTRY[] newValues)
        throws RemoteException, VueRemoteException;

    void updateResolvedResources(long controlId, PAN_RESOURCEINFO[] resources)
        throws RemoteException, VueRemoteException;

    boolean fileIsMetafileAllowed(long controlId)
        throws RemoteException, VueRemoteException;

    boolean fileUsesMetafile(long controlId)
        throws RemoteException, VueRemoteException;

    boolean fileCreateMetafile(long controlId, String filename)
        throws RemoteException, VueRemoteException;

    /**
     * Takes an existing control id and returns a new long of the same kind that createControl
     * returns.
     */
    long cloneControl(long controlId)
    throws RemoteException, VueRemoteException;

    /**
     * startThread and stopThread take no control id and report their outcome as a boolean.
     */
    boolean startThread()
        throws RemoteException, VueRemoteException;

    boolean stopThread()
        throws RemoteException, VueRemoteException;

    /**
     * Takes the same arguments as fileRenderToByte but returns Object where that method returns
     * byte[]; bufferDepth arrives on the server as a copy, so values written into it are not seen
     * by a remote caller.
     */
    Object fileRenderC(long controlId, RenderOptions renderOptionsDjava,
        int[] bufferDepth)
        throws RemoteException, VueRemoteException;

    byte[] fileRenderToByte(long controlId, RenderOptions renderOptionsDjava,
        int[] bufferDepth)
        throws RemoteException, VueRemoteException;

    String getStringFileType(long controlId)
    throws RemoteException, VueRemoteException;

    void enableExcessScroll(long controlId, boolean enabled)
        throws RemoteException, VueRemoteException;

    PAN_CtlFileInfo fileInfoEx(long controlId, boolean allowDisplay)
    throws RemoteException, VueRemoteException;

    /**
     * The value argument and the result are both Object; any server-side answer reaches the caller
     * only through the return value, which must be cast.
     */
    Object fileGetGlobalAttributeInfo(long controlId, String attributeID, Object value)
    throws RemoteException, VueRemoteException;

    /**
     * fileSetPage and fileGetPage pass the page as a plain int in each direction.
     */
    void fileSetPage(long controlId, int page)
    throws RemoteException, VueRemoteException;

    int fileGetPage(long controlId)
    throws RemoteException, VueRemoteException;

    PAN_RESOURCEINFO[] fileGetResourceInfoState(long controlId)
    throws RemoteException, VueRemoteException;

    PAN_BOOKMARK[] fileGetBookmarks(long controlId)
    throws RemoteException, VueRemoteException;

    PAN_LINK[] fileGetLinks(long controlId)
    throws RemoteException, VueRemoteException;

    int[][] fileGetSpreadSheetDimensions(long controlId)
    throws RemoteException, VueRemoteException;

    PAN_CtlLineStyle[] fileGetLineStyleTable(long controlId)
    throws RemoteException, VueRemoteException;

    int fileGetNumDisplayLists(long controlId)
    throws RemoteException, VueRemoteException;

    int fileGetBlock(long controlId)
    throws RemoteException, VueRemoteException;

    PAN_BLOCK[] fileGetBlocksNames(long controlId)
    throws RemoteException, VueRemoteException;

    void fileSetBlock(long controlId, int blockId)
    throws RemoteException, VueRemoteException;

    /**
     * Adding and removing highlights take the same PAN_CtlShowEntity array type;
     * fileClearEntityHighlight below needs no entities.
     */
    void fileAddEntityHighlight(long controlId, PAN_CtlShowEntity[] pPaletteIndices)
    throws RemoteException, VueRemoteException;

    void fileRemoveEntityHighlight(long controlId, PAN_CtlShowEntity[] pPaletteIndices)
    throws RemoteException, VueRemoteException;

    void fileClearEntityHighlight(long controlId)
    throws RemoteException, VueRemoteException;

    PAN_VIEW[] fileGetViewsNames(long controlId)
    throws RemoteException, VueRemoteException;

    PAN_VIEW fileGetView(long controlId)
    throws RemoteException, VueRemoteException;

    PAN_VIEWPORT[] fileGetViewportsState(long controlId)
    throws RemoteException, VueRemoteException;

    /**
     * Takes the same array type that fileGetViewportsState returns, so a caller can read the
     * state, edit entries and send the array back; layers and xrefs below follow the same get and
     * set pattern.
     */
    void fileSetViewportsState(long controlId, PAN_VIEWPORT[] pViewports)
    throws RemoteException, VueRemoteException;

    PAN_LAYER[] fileGetLayersState(long controlId)
    throws RemoteException, VueRemoteException;

    void fileSetLayersState(long controlId, PAN_LAYER[] pLayers)
    throws RemoteException, VueRemoteException;

    PAN_XREF[] fileGetXRefsState(long controlId)
    throws RemoteException, VueRemoteException;

    void fileSetXRefsState(long controlId, PAN_XREF[] pPanXrefs)
    throws RemoteException, VueRemoteException;

    /**
     * Takes a PAN_VIEW and a separate int index; fileGetViewsNames returns the same PAN_VIEW type
     * as an array.
     */
    void fileSetView(long controlId, PAN_VIEW pView, int index)
    throws RemoteException, VueRemoteException;

    void fileSetRotate(long controlId, int rotateAngle)
    throws RemoteException, VueRemoteException;

    void fileSetFlip(long controlId, int flipStyle)
    throws RemoteException, VueRemoteException;

    /**
     * The long returned here has the type that fileSetImageEx takes as imageHandle, next to the
     * same aspectRatio int.
     */
    long fileGetImageEx(long controlId, int aspectRatio)
    throws RemoteException, VueRemoteException;

    void fileSetImageEx(long controlId, int aspectRatio, long imageHandle)
    throws RemoteException, VueRemoteException;

    void fileSetTileMode(long controlId, int tilingMode)
    throws RemoteException, VueRemoteException;

    /**
     * java.awt.Font is Serializable, so the font is sent to the server as a copy.
     */
    void fileSetBaseFont(long controlId, Font pFont)
    throws RemoteException, VueRemoteException;

    void fileEnableModes(long controlId, int whichMode, boolean toggle)
    throws RemoteException, VueRemoteException;

    /**
     * The final modifiers on these parameters bind nothing in an interface method; an
     * implementation may declare them without final.
     */
    void fileEnableOptions(long controlId, final int n, final int toggle)
    throws RemoteException, VueRemoteException;

    /**
     * A PAN_CtlSearchInfo goes in and another comes back; because the argument is a copy on the
     * server, the search output must be read from the return value.
     */
    PAN_CtlSearchInfo fileSearch(long controlId, PAN_CtlSearchInfo results)
    throws RemoteException, VueRemoteException;

    String[] fileGetStrings(long controlId)
    throws RemoteException, VueRemoteException;

    byte[] fileGetDrawingInfo(long controlID, String itemCode, String i3DViewID, PAN_CtlRange range)
    throws RemoteException, VueRemoteException;

    PAN_Format[] fileGetConvertFormats(long controlId)
    throws RemoteException, VueRemoteException;

    /**
     * bufferDepth is passed the same way as in fileRenderC, so only the returned String carries
     * the server's result back.
     */
    String fileConvert(long controlId, ConvertOptions2D convertOptions,
        int[] bufferDepth)
        throws RemoteException, VueRemoteException;

    String fileConvert3D(long controlId, ConvertOptions3D convertOptions)
        throws RemoteException, VueRemoteException;

    /**
     * Works on raw bytes alone, with no control id.
     */
    byte[] convertToWMF(byte[] inputBytes)
        throws RemoteException, VueRemoteException;

    long manageDisplayList(long controlId, boolean b)
    throws RemoteException, VueRemoteException;

    /**
     * The three markup calls take location or url strings rather than a control id.
     */
    String[] markupGetList(String location)
    throws RemoteException, VueRemoteException;

    String markupGetFile(String url, String filename)
    throws RemoteException, VueRemoteException;

    String markupSetFile(String location, String id, String markupText)
    throws RemoteException, VueRemoteException;

    byte[] convertMarkup(long jcl, String filename, byte[] onData, MarkupConvertOptions markupOptions)
    throws RemoteException, VueRemoteException;

    byte[] fileGet3DTreeStreamC(long controlId, int iTreeNum, int options)
    throws RemoteException, VueRemoteException;

    String fileGet3DMesh(long controlId, int iMeshNum, boolean attributes, byte precision)
    throws RemoteException, VueRemoteException;

    String fileGet3DJetMesh(long controlId, int iMesh, double dTolerance, boolean attributes, boolean normals, byte precision)
    throws RemoteException, VueRemoteException;

    String fileGet3DJetMeshTriangles(long controlId, int iMesh, int offset, boolean attributes, boolean normals, byte precision)
    throws RemoteException, VueRemoteException;

    byte[] fileGet3DModelDataC(long controlId, int dispatch, ModelDataRequest[] paDaRequests, boolean attributes, boolean normals, byte precision)
    throws RemoteException, VueRemoteException;

    /**
     * Takes three int arrays and returns everything as one String.
     */
    String fileGet3DJetMeshes(long controlId, int[] piMesh, int[] piOffset, int[] piTriangles)
    throws RemoteException, VueRemoteException;

    PAN_CtlCompareFile fileCompare3DModel(long controlId, PAN_CtlCompareFile paCtlCompare1, String targetId, String filename)
    throws RemoteException, VueRemoteException;

    /**
     * The compare is ended with an int compareId, which is a different type from the long
     * controlId.
     */
    void fileEndCompare(long controlId, int compareId)
    throws RemoteException, VueRemoteException;

    PAN_CtlImportFile fileImport3DModel(long controlId, PAN_CtlImportFile paCtlImportFile, String targetId, String filename)
    throws RemoteException, VueRemoteException;

    byte[] fileGet3DEntityAttributes(long controlId, int[] piEntityIds)
    throws RemoteException, VueRemoteException;

    void fileShow3DEntity(long controlId, int iID, Vue3DShowEntity[] entities)
    throws RemoteException, VueRemoteException;

    double[] fileGet3DModelViewTransform(long controlId)
    throws RemoteException, VueRemoteException;

    void fileSet3DState(long controlId, TreeModifier modifier)
    throws RemoteException, VueRemoteException;

    void fileRestore3DState(long controlId, int[] piStateIds)
    throws RemoteException, VueRemoteException;

    PAN_CtlMinimumDistance fileGet3DMinimumDistance(long controlId, int iComponent1, PAN_CtlEntityHeader[] firstEntities, PAN_CtlEntityHeader[] secondEntities)
    throws RemoteException, VueRemoteException;

    void fileSimplifyModel(long controlId, PAN_CtlReleaseData paCtlRelease)
    throws RemoteException, VueRemoteException;

    TaskResults fileGet3DCollisions(long controlId, int group1, PAN_CtlEntityHeader[] firstEntities, PAN_CtlEntityHeader[] secondEntities, double component1, boolean component2, boolean component3, TreeModifier firstModifier)
    throws RemoteException, VueRemoteException;

    byte[] fileGetEntityDefinitions(long controlId)
    throws RemoteException, VueRemoteException;

    byte[] fileGetExtentsForEntityRange(long controlId, String r, int group, int tolerance)
    throws RemoteException, VueRemoteException;

    double fileGetMinAcuteAngle(long controlId, String layer)
    throws RemoteException, VueRemoteException;

    /**
     * Like fileGetDRCViolationDetails, fileGetMetafileBandListData and fileGetMinimumDistance,
     * this takes a value of the type it returns; the server fills a copy, so the caller must use
     * the returned object.
     */
    EntityListData[] fileGetEntityLists(long controlId, EntityListData[] lists)
    throws RemoteException, VueRemoteException;

    /**
     * The Hashtable is raw, so its keys and values are unchecked Objects, and each must be
     * serializable for the call to marshal; layers and attrs are two separate arrays.
     */
    void fileSetEntityAttributes(long controlId, String[] layers, Hashtable[] attrs)
    throws RemoteException, VueRemoteException;

    String[] fileExtractTo(long controlId, String outputDirectory)
    throws RemoteException, VueRemoteException;

    byte[] fileSetHighlightC(long controlId, Vec2DShowEntity[] entities)
    throws RemoteException, VueRemoteException;

    Pan2DHitInfo fileGetHits(long controlId, PAN_Snap liSnap)
    throws RemoteException, VueRemoteException;

    void fileReleaseCachedData(long controlId, int group)
    throws RemoteException, VueRemoteException;

    DRCViolation[] fileGetDRCViolationDetails(long controlId, DRCViolation[] violations)
    throws RemoteException, VueRemoteException;

    TaskResults fileGetDesignRuleViolations(long controlId, DRCRequest drcRequest)
    throws RemoteException, VueRemoteException;

    int fileGetPageForEntity(long controlId, String layer, String entityId)
    throws RemoteException, VueRemoteException;

    /**
     * fileGetMetafileBand below takes the same page argument as this method, plus a band index.
     */
    int fileGetMetafileBandCount(long controlId, int page)
    throws RemoteException, VueRemoteException;

    byte[] fileGetMetafileBand(long controlId, int page, int band)
    throws RemoteException, VueRemoteException;

    BandListData[] fileGetMetafileBandListData(long controlId, BandListData[] data)
    throws RemoteException, VueRemoteException;

    Vec2DMinimumDistance fileGetMinimumDistance(long controlId, Vec2DMinimumDistance firstDistance)
    throws RemoteException, VueRemoteException;

    boolean fileProcessSymbolLibrary(long controlId, SymbolLibraryRequest paLibraryRequestData)
    throws RemoteException, VueRemoteException;

    boolean fileIsPasswordProtected(long controlId)
    throws RemoteException, VueRemoteException;

    /**
     * Returns Object[], so the caller must cast each element; fileGetBom below returns the same
     * type.
     */
    Object[] fileGetBomAttributes(long controlId, boolean excludePseudoAttributes)
    throws RemoteException, VueRemoteException;

    Object[] fileGetBom(long controlID, String[] bstrIds, boolean sortDispatch)
    throws RemoteException, VueRemoteException;

    /**
     * Takes no arguments at all, not even a control id.
     */
    void invalidatePrivilegeManager()
    throws RemoteException, VueRemoteException;

    boolean fileIsPrintingUsesDIB(long controlId)
    throws RemoteException, VueRemoteException;

}
