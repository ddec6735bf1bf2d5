/*
 * Keeps a small LRU set of background drawables keyed by URL, loaded through a TargetAdapter that
 * starts loads, shows results and measures their size. Callers first call tryDisplayCached, which
 * records the wanted URL as pending and shows a ready entry at once. On a miss they call
 * requestLoadForDisplay, while preload fills spare slots at low priority. Every load runs through
 * startEntry, whose callback updates the entry, the shared byte total and the displayed URL.
 * Eviction always removes the least recently used entry that is not displayed, pending or just
 * requested, and is bounded by entry count and byte budget.
 */
package com.obsaria.gklauncher.view;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 娱乐背景图 LRU 预加载缓存（纯逻辑）。
 */
final class EntertainmentBgCache<T, D> {

    /**
     * Tiers go to adapter.startLoad unchanged. preload always uses PRIORITY_LOW, while
     * requestLoadForDisplay uses whatever tier the caller gives.
     */
    static final int PRIORITY_HIGH = 1;
    static final int PRIORITY_LOW = 0;
    static final int PRIORITY_IMMEDIATE = 2;

    static final int MIN_CAPACITY = 2;
    static final int MAX_CAPACITY = 8;
    static final int LOW_RAM_MAX_CAPACITY = 3;
    static final long MAX_BUDGET_BYTES = 28L * 1024 * 1024;
    static final long LOW_RAM_MAX_BUDGET_BYTES = 12L * 1024 * 1024;

    interface TargetAdapter<T, D> {
        /**
         * A null return means no load was started; startEntry then drops the entry and reports
         * false.
         */
        T startLoad(String url, int priorityTier, TargetCallback<D> callback);

        void clearTarget(T target);

        void displayDrawable(String url, D drawable);

        void clearDisplayIfMatching(D drawable);

        void clearDisplay();

        long estimateByteCount(D drawable);

        void onColdDisplayFailed(String url);
    }

    /**
     * onReady and onFailed ignore calls once their entry is cleared or replaced in the map;
     * onCleared always runs.
     */
    interface TargetCallback<D> {
        void onReady(D drawable);

        void onFailed();

        void onCleared();
    }

    static final class Budget {
        final int maxEntries;
        final long maxBudgetBytes;

        Budget(int maxEntries, long maxBudgetBytes) {
            this.maxEntries = maxEntries;
            this.maxBudgetBytes = maxBudgetBytes;
        }
    }

    /**
     * The budget is a fraction of the memory class, capped by a constant, and the entry count is
     * how many full-screen frames fit in it. Example: 128 MB, 1920x1080, not low-RAM gives
     * frameBytes 4,147,200 and budget min(29,360,128, 134,217,728/6 = 22,369,621) = 22,369,621.
     */
    static Budget computeBudget(int memoryClassMb, int screenWidth, int screenHeight, boolean lowRamDevice) {
        int memClass = Math.max(32, memoryClassMb);
        int sw = Math.max(320, screenWidth);
        int sh = Math.max(240, screenHeight);
        long frameBytes = Math.max(1L, (long) sw * sh * 2L);
        // A memory class of 64 or less counts as low RAM: 64 MB gives budget min(12,582,912,
        // 8,388,608) = 8,388,608 and max(2, min(3, 2)) = 2 entries.
        boolean lowBudget = lowRamDevice || memClass <= 64;
        long maxBudget = lowBudget
                ? Math.min(LOW_RAM_MAX_BUDGET_BYTES, (long) memClass * 1024 * 1024 / 8)
                : Math.min(MAX_BUDGET_BYTES, (long) memClass * 1024 * 1024 / 6);
        int capacityCap = lowBudget ? LOW_RAM_MAX_CAPACITY : MAX_CAPACITY;
        // The division floors: 22,369,621 / 4,147,200 gives 5 entries. The result stays at least
        // MIN_CAPACITY even if no full frame fits.
        int maxEntries = Math.max(MIN_CAPACITY, Math.min(capacityCap, (int) (maxBudget / frameBytes)));
        // Raised only after the count is computed, so the budget always holds two frames but
        // maxEntries is not changed.
        maxBudget = Math.max(frameBytes * 2, maxBudget);
        return new Budget(maxEntries, maxBudget);
    }

    /**
     * byteCount starts as the default estimate and is replaced by the measured size once ready.
     * cleared is never reset, so a cleared entry can only be dropped and restarted.
     */
    static final class Entry<T, D> {
        final String url;
        final int priorityTier;
        long byteCount;
        T target;
        D drawable;
        boolean ready;
        boolean cleared;

        Entry(String url, int priorityTier, long byteCount) {
            this.url = url;
            this.priorityTier = priorityTier;
            this.byteCount = byteCount;
        }
    }

    private final TargetAdapter<T, D> adapter;
    private final int maxEntries;
    private final long maxBudgetBytes;
    private final long defaultByteEstimate;
    /**
     * Access order means every get moves that entry to the tail, so iteration starts at the least
     * recently used one. isCachedReady and tryDisplayCached count as use; contains does not.
     */
    private final LinkedHashMap<String, Entry<T, D>> entries = new LinkedHashMap<>(16, 0.75f, true);
    private long totalBytes = 0;

    /**
     * Empty means none. Both URLs are shielded from eviction and trimming.
     */
    private String pendingDisplayUrl = "";
    private String displayedUrl = "";

    /**
     * Arguments are clamped: maxEntries 20 becomes 8 and 1 becomes 2, and a budget below two
     * default estimates is raised to that.
     */
    EntertainmentBgCache(int maxEntries, long maxBudgetBytes, long defaultByteEstimate, TargetAdapter<T, D> adapter) {
        this.maxEntries = Math.max(MIN_CAPACITY, Math.min(MAX_CAPACITY, maxEntries));
        this.defaultByteEstimate = Math.max(1L, defaultByteEstimate);
        this.maxBudgetBytes = Math.max(this.defaultByteEstimate * 2, maxBudgetBytes);
        this.adapter = adapter;
    }

    int getMaxEntries() {
        return maxEntries;
    }

    long getMaxBudgetBytes() {
        return maxBudgetBytes;
    }

    long getTotalBytes() {
        return totalBytes;
    }

    int size() {
        return entries.size();
    }

    boolean contains(String url) {
        return url != null && !url.isEmpty() && entries.containsKey(url);
    }

    String getDisplayedUrl() {
        return displayedUrl;
    }

    String getPendingDisplayUrl() {
        return pendingDisplayUrl;
    }

    boolean hasDisplayedBackground() {
        return !displayedUrl.isEmpty();
    }

    boolean isCachedReady(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        Entry<T, D> entry = entries.get(url);
        return entry != null && entry.ready && entry.drawable != null;
    }

    boolean tryDisplayCached(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        // Recorded before the lookup, so a miss still marks this URL as wanted.
        // requestLoadForDisplay acts only on it, and a later onReady will show it.
        pendingDisplayUrl = url;
        Entry<T, D> entry = entries.get(url);
        if (entry == null || !entry.ready || entry.drawable == null) {
            return false;
        }
        displayedUrl = url;
        adapter.displayDrawable(url, entry.drawable);
        return true;
    }

    void requestLoadForDisplay(String url, int priorityTier) {
        // A URL that no longer matches the latest tryDisplayCached call is ignored, so a stale
        // request cannot start a load.
        if (url == null || url.isEmpty() || !url.equals(pendingDisplayUrl)) {
            return;
        }
        Entry<T, D> entry = entries.get(url);
        if (entry != null) {
            if (entry.ready && entry.drawable != null) {
                displayedUrl = url;
                adapter.displayDrawable(url, entry.drawable);
                return;
            }
            // Not ready and not cleared means a load is already running, and its onReady will
            // display the result.
            if (!entry.cleared) {
                return;
            }
            removeEntryAndUpdateBytes(url, entry);
            releaseTargetQuietly(entry);
        }
        // Room is made first, sparing this URL, so the new entry and its default estimate fit the
        // limits where possible.
        evictForIncoming(url, defaultByteEstimate);
        startEntry(url, priorityTier);
    }

    /**
     * Returns true only if a new load actually started. Preloading never evicts: with maxEntries 5
     * and 5 entries stored, or when one more estimate would pass the budget, it gives up.
     */
    boolean preload(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        Entry<T, D> existing = entries.get(url);
        if (existing != null && !existing.cleared) {
            return false;
        }
        if (entries.size() >= maxEntries || totalBytes + defaultByteEstimate > maxBudgetBytes) {
            return false;
        }
        return startEntry(url, PRIORITY_LOW);
    }

    void clearPendingAndDisplayed() {
        pendingDisplayUrl = "";
        displayedUrl = "";
        adapter.clearDisplay();
    }

    void trimKeepDisplayedOnly() {
        List<Entry<T, D>> toRelease = new ArrayList<>();
        Iterator<Map.Entry<String, Entry<T, D>>> iterator = entries.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Entry<T, D>> en = iterator.next();
            String entryUrl = en.getKey();
            if (entryUrl.equals(displayedUrl) || entryUrl.equals(pendingDisplayUrl)) {
                continue;
            }
            Entry<T, D> entry = en.getValue();
            totalBytes = Math.max(0, totalBytes - entry.byteCount);
            toRelease.add(entry);
            iterator.remove();
        }
        // Release happens after the loop so adapter calls stay out of the iteration. A callback
        // reaching entries.get would itself modify this access-ordered map.
        for (Entry<T, D> entry : toRelease) {
            releaseTargetQuietly(entry);
        }
    }

    void clearAll() {
        pendingDisplayUrl = "";
        displayedUrl = "";
        // The map is copied and emptied before release, so callbacks fired by clearTarget find no
        // matching entry and totalBytes stays at zero.
        List<Entry<T, D>> toRelease = new ArrayList<>(entries.values());
        entries.clear();
        totalBytes = 0;
        adapter.clearDisplay();
        for (Entry<T, D> entry : toRelease) {
            releaseTargetQuietly(entry);
        }
    }

    private void evictForIncoming(String excludeUrl, long incomingBytes) {
        // Evicts until a slot is free and the incoming bytes fit, or until nothing may be evicted.
        // The size > 1 test keeps a lone entry from being evicted for budget alone.
        while ((entries.size() >= maxEntries
                || (entries.size() > 1 && totalBytes + incomingBytes > maxBudgetBytes))
                && evictOneOldestExcluding(excludeUrl)) {
        }
    }

    private void evictOverBudgetExcluding(String excludeUrl) {
        while (entries.size() > 1 && totalBytes > maxBudgetBytes && evictOneOldestExcluding(excludeUrl)) {
        }
    }

    /**
     * Returns false when every entry is displayed, pending or excluded; the loops in both callers
     * rely on this to stop.
     */
    private boolean evictOneOldestExcluding(String excludeUrl) {
        Entry<T, D> victim = null;
        for (Map.Entry<String, Entry<T, D>> en : entries.entrySet()) {
            String entryUrl = en.getKey();
            if (entryUrl.equals(displayedUrl)
                    || entryUrl.equals(pendingDisplayUrl)
                    || entryUrl.equals(excludeUrl)) {
                continue;
            }
            victim = en.getValue();
            // Stops at the first eligible entry, which is the least recently used one. It is
            // removed outside the for loop so the map is not changed while iterated.
            break;
        }
        if (victim == null) {
            return false;
        }
        totalBytes = Math.max(0, totalBytes - victim.byteCount);
        entries.remove(victim.url);
        releaseTargetQuietly(victim);
        return true;
    }

    private void removeEntryAndUpdateBytes(String url, Entry<T, D> entry) {
        // The identity check leaves a newer Entry stored under the same URL, and its bytes, in
        // place.
        if (entries.get(url) == entry) {
            entries.remove(url);
            totalBytes = Math.max(0, totalBytes - entry.byteCount);
        }
    }

    private boolean startEntry(final String url, final int priorityTier) {
        // The entry is stored and counted before startLoad, because the adapter may call back
        // during startLoad itself.
        final Entry<T, D> entry = new Entry<>(url, priorityTier, defaultByteEstimate);
        entries.put(url, entry);
        totalBytes += entry.byteCount;

        T target = adapter.startLoad(url, priorityTier, new TargetCallback<D>() {
            @Override
            public void onReady(D drawable) {
                if (entry.cleared || entries.get(url) != entry || drawable == null) {
                    return;
                }
                long actualBytes = Math.max(1L, adapter.estimateByteCount(drawable));
                // The estimate is swapped for the measured size: with an estimate of 4,147,200 and
                // an actual size of 8,294,400, totalBytes rises by 4,147,200.
                totalBytes = Math.max(0, totalBytes - entry.byteCount) + actualBytes;
                entry.byteCount = actualBytes;
                entry.drawable = drawable;
                entry.ready = true;
                if (url.equals(pendingDisplayUrl)) {
                    displayedUrl = url;
                    adapter.displayDrawable(url, drawable);
                }
                // The just-loaded entry is excluded, so going over budget evicts older entries
                // rather than this one.
                evictOverBudgetExcluding(url);
            }

            @Override
            public void onFailed() {
                if (entry.cleared || entries.get(url) != entry) {
                    return;
                }
                removeEntryAndUpdateBytes(url, entry);
                releaseTargetQuietly(entry);
                // Reported only when nothing at all is shown. A failure while another background
                // is visible stays silent.
                if (url.equals(pendingDisplayUrl) && displayedUrl.isEmpty()) {
                    adapter.onColdDisplayFailed(url);
                }
            }

            @Override
            public void onCleared() {
                // Clears the drawable first, then removes the entry only if it is still the stored
                // one, and drops displayedUrl when it pointed here.
                D drawable = entry.drawable;
                entry.drawable = null;
                entry.ready = false;
                entry.cleared = true;
                removeEntryAndUpdateBytes(url, entry);
                if (drawable != null) {
                    adapter.clearDisplayIfMatching(drawable);
                }
                if (url.equals(displayedUrl)) {
                    displayedUrl = "";
                }
            }
        });

        if (target == null) {
            removeEntryAndUpdateBytes(url, entry);
            entry.cleared = true;
            return false;
        }
        entry.target = target;
        // onCleared already fired during startLoad, so the entry is removed and the returned
        // target cleared.
        if (entry.cleared) {
            removeEntryAndUpdateBytes(url, entry);
            adapter.clearTarget(target);
            return false;
        }
        return true;
    }

    /**
     * Marks the entry cleared before any adapter call, so callbacks triggered by clearTarget are
     * ignored by onReady and onFailed.
     */
    private void releaseTargetQuietly(Entry<T, D> entry) {
        if (entry == null) {
            return;
        }
        D drawable = entry.drawable;
        entry.cleared = true;
        entry.ready = false;
        entry.drawable = null;
        if (drawable != null) {
            adapter.clearDisplayIfMatching(drawable);
        }
        if (entry.target != null) {
            adapter.clearTarget(entry.target);
        }
    }
}
