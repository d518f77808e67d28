package com.melsanor.core;

/**
 * Common marker of the file and page information classes (PAN_CtlFileInfo, DocumentInfo,
 * DocumentInsertionInfo, PageInfo). None of them uses a constant from here.
 */
public interface PAN_InfoConstants
{
}
