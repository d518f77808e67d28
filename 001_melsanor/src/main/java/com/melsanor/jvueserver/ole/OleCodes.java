package com.melsanor.jvueserver.ole;

/**
 * Common marker of the OLE compound file classes. The header, entries, properties and the input
 * stream share it; the codes they test (magic number, end of chain -2, property types 1 storage,
 * 2 stream, 4 root) are written as literals where they are used.
 */
interface OleCodes {
}
