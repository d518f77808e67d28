package com.melsanor.dms;

/**
 * Holds the constants used by the DMS requests.
 *
 */
public interface DMSCodes
{

    //#################################################################################################################
    // VueDMS codes
    // All these codes have to tie up with VueDMS since we need to have a one to one mapping to ensure the correct
    // messages are sent back and forward.
    
    // the following types are request flags, they do not represent the actual mime type
    // passed around between the web server and vuedms.
    static final int DMS_MULTIPART       = 0x0001;
    // This indicates that the content of the document is base 64 encoded and when retrieving
    // from the DMS and sending back to the DMS.
    static final int DMS_BASE64ENCODED   = 0x0002;
    /**
     * Each flag is a distinct bit so flags can be OR-ed into one mime-type mask and tested
     * independently with a bitwise AND.
     */
    static final int DMS_OCTETSTREAM     = 0x0004;
    static final int DMS_GZIP            = 0x0008;
    /**
     * These strings are the content types written into multipart headers; they must stay in step
     * with the flag values above.
     */
    static final String DMS_MULTIPART_TYPE      = "multipart/form-data";
    static final String DMS_BASE64ENCODED_TYPE  = "text/plain";
    static final String DMS_OCTETSTREAM_TYPE    = "application/octet-stream";
    static final String DMS_GZIP_TYPE           = "application/x-gzip";
    static final String DMS_XML_TYPE            = "text/xml";
    /**
     * DMS_TYPES and DMS_TYPE_VALUES are parallel arrays: index i of one pairs with index i of the
     * other, so reorder or extend both together.
     */
    static final String[] DMS_TYPES = {DMS_MULTIPART_TYPE, DMS_BASE64ENCODED_TYPE, 
                                       DMS_OCTETSTREAM_TYPE, DMS_GZIP_TYPE};
    static final int[] DMS_TYPE_VALUES = {DMS_MULTIPART, DMS_BASE64ENCODED,
                                          DMS_OCTETSTREAM, DMS_GZIP};

    // constant tags
    // common tags
    static final String tagCSIMain                  = "CSIDATA";
    /**
     * Tag names are wire-format element names and must match exactly what the other side parses;
     * changing a value breaks the exchange.
     */
    static final String tagAuthorization            = "Authorization";
    static final String tagDocID                    = "CSI_DocID";
    static final String tagProperty                 = "Property";
    static final String tagValue                    = "Value";

    // attributes for common tags
    static final String propertyAttrName            = "name";
    static final String propertyAttrValue           = "value";
    static final String valueAttrValue              = "value";
    
    /**
     * Property name carrying the page number for multi-content documents; added as a generic
     * property by setMultiContentPage.
     */
    static final String tagMultiContentPage         = "CSI_MultiContentPage";

    // request
    static final String requestTagCSIMain           = tagCSIMain;
    static final String requestTagMain              = "Request";
    static final String requestTagOriginalURL       = "OriginalURL";
    static final String requestTagDocID             = tagDocID;
    static final String requestTagAuthorization     = tagAuthorization;
    static final String requestTagProperty          = tagProperty;
    static final String requestTagProperties        = "Properties";
    static final String requestTagClbSessionData    = "CSI_ClbSessionData";

    // response
    static final String responseTagMain             = "Response";
    /**
     * Outcome element names in a response; the other side chooses one of these to report the
     * result.
     */
    static final String responseTagError            = "ERROR";
    static final String responseTagFail             = "FAIL";
    static final String responseTagSuccess          = "SUCCEED";
    static final String responseTagDocID            = tagDocID;
    static final String responseTagAuthorization    = tagAuthorization;
    static final String responseTagProperty         = tagProperty;
    static final String responseTagValue            = tagValue;

    static final String errorAttrCode               = "code";
    static final String errorAttrMessage            = "message";

    //gui
    static final String guiTagStatic                = "STATIC";
    static final String guiTagEdit                  = "EDIT";
    static final String guiTagCombo                 = "COMBO";
    static final String guiTagList                  = "LIST";
    static final String guiAttrValue                = "value";
    static final String guiAttrID                   = "id";
    static final String guiAttrName                 = "name";
    static final String guiAttrHidden               = "hidden";
    static final String guiAttrDefault              = "default";

}
