package com.melsanor.io;

import com.melsanor.util.Messages;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Keeps the memory held by ManagedStorage pages within a budget.
 *
 * When room is needed for a page, the oldest loaded pages are written to a swap file (unless
 * their saved copy is still current) and unloaded. An unloaded page is read back from the swap
 * file when its storage needs it again.
 */
public class PageManager {

	/** Guards the page list and the memory count; ManagedStorage also synchronizes on it. */
	private final Object lock = new Object();

	/** The number of page bytes that may be loaded at once. */
	private final long memoryLimit;

	/** The swap file for unloaded pages. */
	private final MeshCache swapFile;

	/** The number of page bytes loaded or reserved now. */
	private long memoryUsed = 0;

	/** The loaded pages, oldest first. */
	private final LinkedList loadedPages = new LinkedList();

	/**
	 * @param memoryLimit
	 *            the number of page bytes that may be loaded at once
	 * @param swapFile
	 *            the cache file that receives unloaded pages
	 */
	public PageManager(final long memoryLimit, final MeshCache swapFile) {
		this.memoryLimit = memoryLimit;
		this.swapFile = swapFile;
	}

	/**
	 * The object that page registration and loading synchronize on.
	 */
	public Object getLock() {
		return lock;
	}

	/**
	 * Makes room for the given number of bytes by unloading the oldest loaded pages until they
	 * fit, then counts the bytes as used.
	 */
	public void reserve(final int bytes) {
		synchronized (lock) {
			// The loop also stops when no loaded page is left, so memoryUsed can go past
			// memoryLimit. A reservation never fails.
			while ((memoryUsed + bytes > memoryLimit) && !loadedPages.isEmpty()) {
				// The page leaves the list even if saving it fails, so it is never offered for
				// unloading again.
				unloadPage((ManagedStorage.Page) loadedPages.removeFirst());
			}
			memoryUsed += bytes;
		}
	}

	/**
	 * Starts tracking a page whose buffer has just been allocated (and reserved).
	 */
	public void register(final ManagedStorage.Page page) {
		synchronized (lock) {
			// This adds nothing to memoryUsed; the caller must call reserve for the page before
			// registering it.
			loadedPages.addLast(page);
		}
	}

	/**
	 * Releases an unloaded page from the swap file: makes room for it and reads its data back.
	 */
	public void release(final ManagedStorage.Page page) {
		synchronized (lock) {
			if (!page.isLoaded()) {
				// reserve takes the same lock again, which is allowed because Java monitors are
				// reentrant.
				reserve(page.getPageSize());
				try {
					swapFile.load(page);
				} catch (IOException e) {
					// Undoes the reservation, so memoryUsed counts only pages that are actually
					// loaded.
					memoryUsed -= page.getPageSize();
					// The page data is lost; its storage cannot continue without it.
					throw new IllegalStateException("Failed to load page " + page, e);
				}
				// The reloaded page goes to the end as the newest, so it is unloaded last.
				loadedPages.addLast(page);
			}
		}
	}

	/**
	 * Writes the page to the swap file if its saved copy is not current, then frees its buffer.
	 * A page that cannot be saved stays loaded, but is no longer offered for unloading.
	 */
	private void unloadPage(final ManagedStorage.Page page) {
		if (page.isLoaded()) {
			try {
				// A page whose saved copy is still current skips the write.
				if (!page.isSaved()) {
					swapFile.save(page);
				}
				// Not reached when save throws, so the count then still includes the page.
				memoryUsed -= page.unload();
			} catch (IOException e) {
				Messages.error("Failed to swap out page " + page, e);
			}
		}
	}
}
