/*
 * Shows adapter items as horizontal pages of six cards, three per row in two rows. It uses the
 * nested Pages layout manager, and ReflectionGridGeometry for cell rectangles and D-pad
 * neighbours. Scrolling always moves by whole pages: selecting a position sets the offset to its
 * page times the view width, relays out, and focuses the card once it is attached. D-pad presses
 * are intercepted before normal focus search, so moves follow grid order, including jumps between
 * pages. Positions count only visible items; the "yingyongshichang" package entry is left out
 * unless the adapter's isShowAppMaket is set.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obsaria.gklauncher.adapter.ReflectionAdapter;

import java.util.ArrayList;
import java.util.List;

public final class ReflectionGrid2View extends RecyclerView {
    private final Pages pages = new Pages();
    private Runnable sizeListener;
    /**
     * Holds the key code whose ACTION_DOWN was handled here, or -1. Its matching ACTION_UP is
     * swallowed, so the focused card never sees an up without a down.
     */
    private int consumedKey = -1;

    public ReflectionGrid2View(Context context) {
        super(context);
        setLayoutManager(pages);
        setItemAnimator(null);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClipChildren(false);
        setClipToPadding(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setSizeListener(Runnable sizeListener) {
        this.sizeListener = sizeListener;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Page offsets are multiples of the width, so a new size needs the focus index reselected
        // to recompute offset. The listener is posted so it runs after the current pass.
        if (width != oldWidth || height != oldHeight) {
            if (sizeListener != null) post(sizeListener);
            if (cards() != null) pages.select(cards().getFocusIndex());
        }
    }

    public void selectPosition(int position) {
        pages.select(position);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previous) {
        // Focus cannot move while RecyclerView is computing layout. If the card is not attached
        // yet, v is null and this returns false; fill focuses the card later through pendingFocus.
        if (isComputingLayout()) return false;
        ReflectionAdapter adapter = cards();
        if (adapter == null || adapter.getData().isEmpty()) return false;
        // A negative focus index is clamped to 0; select also falls back to the first visible item
        // when that position is hidden.
        pages.select(Math.max(0, adapter.getFocusIndex()));
        View v = pages.findViewByPosition(Math.max(0, adapter.getFocusIndex()));
        return v != null && v.requestFocus(direction, previous);
    }

    private ReflectionAdapter cards() {
        return getAdapter() instanceof ReflectionAdapter ? (ReflectionAdapter) getAdapter() : null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_UP && consumedKey == code) {
            consumedKey = -1;
            return true;
        }
        ReflectionAdapter adapter = cards();
        // D-pad moves are handled here only while the adapter's menu is not shown; otherwise keys
        // go through normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && adapter != null && !adapter.isShowMenu()) {
            int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                    : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                    : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                    : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                    : View.NO_ID;
            // findContainingItemView maps a focused inner view to its card, so the press still
            // resolves to an adapter position.
            View focus = findFocus() == null ? null : findContainingItemView(findFocus());
            if (direction != View.NO_ID && focus != null) {
                // Non-negative results include staying in place (left at page 0's first column,
                // right at the last page's edge). Those presses are consumed, so focus never
                // leaves the grid sideways. Up from the top row, or down with no card below,
                // returns -1 and falls through to super.
                int position = pages.neighbor(getChildAdapterPosition(focus), direction);
                if (position >= 0) {
                    consumedKey = code;
                    selectPosition(position);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Horizontal layout manager. offset is the scroll position in pixels; pendingFocus is the
     * adapter position to focus once its view has been laid out.
     */
    private final class Pages extends LayoutManager {
        private int offset;
        private int pendingFocus = NO_POSITION;

        @Override
        public LayoutParams generateDefaultLayoutParams() {
            return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        /**
         * The list index is the local index and the value is the adapter position; all geometry
         * works on local indexes. Cards are read as MovieItem.
         */
        private List<Integer> visiblePositions() {
            List<Integer> values = new ArrayList<>();
            ReflectionAdapter adapter = cards();
            if (adapter == null) return values;
            for (int index = 0; index < adapter.getData().size(); index++) {
                if (adapter.isShowAppMaket || !"yingyongshichang".equals(
                        adapter.getData().get(index).getPackageName())) values.add(index);
            }
            return values;
        }

        private int limit(int count) {
            // The limit is (pages − 1) × width, with pages = ceil(count / 6). Example: 7 items at
            // width 1920 give 2 pages and a limit of 1920. For 0 items, (5 / 6 − 1) × width is
            // negative and clamps to 0.
            return Math.max(0, ((count + 6 - 1) / 6 - 1) * getWidth());
        }

        int neighbor(int position, int direction) {
            List<Integer> visible = visiblePositions();
            // A hidden or unknown position gives indexOf −1, and geometry answers that with −1.
            int local = ReflectionGridGeometry.neighbor(visible.indexOf(position), visible.size(), direction);
            return local < 0 ? -1 : visible.get(local);
        }

        void select(int position) {
            List<Integer> visible = visiblePositions();
            int local = visible.indexOf(position);
            // A hidden or unknown position falls back to the first visible item; when nothing is
            // visible, select does nothing.
            if (local < 0 && !visible.isEmpty()) {
                local = 0;
                position = visible.get(0);
            }
            if (local < 0) return;

            pendingFocus = position;
            // Pages are one view width apart. Example: local 8 at width 1920 is page 1, so offset
            // becomes 1920.
            int target = (local / 6) * getWidth();
            View view = findViewByPosition(position);
            // If the page is already shown and the card is attached, focus goes to it directly;
            // otherwise a relayout runs and fill focuses it.
            if (target == offset && view != null) {
                view.requestFocus();
                pendingFocus = NO_POSITION;
                return;
            }
            offset = target;
            requestLayout();
        }

        @Override
        public void onLayoutChildren(Recycler recycler, State state) {
            if (state.isPreLayout()) return;
            List<Integer> visible = visiblePositions();
            // Clamped in case items were removed or the width changed since offset was set.
            offset = Math.max(0, Math.min(offset, limit(visible.size())));
            View focused = getFocusedChild();
            // The focused position is captured before scrapping, so fill keeps that card even
            // outside the page window.
            int focusedPosition = focused == null ? NO_POSITION : getPosition(focused);
            detachAndScrapAttachedViews(recycler);
            if (!visible.isEmpty() && getWidth() > 0 && getHeight() > 0) fill(recycler, visible, focusedPosition);
        }

        private void fill(Recycler recycler, List<Integer> visible, int focusedPosition) {
            if (visible.isEmpty() || getWidth() <= 0) return;
            // Lays out the current page plus one page on each side, so neighbours are attached
            // before a page move. Example: offset 1920, width 1920 and 20 visible items give pages
            // 0 to 2, which are locals 0 to 17.
            int firstPage = Math.max(0, offset / getWidth() - 1);
            int lastPage = Math.min((visible.size() - 1) / 6, offset / getWidth() + 1);
            // Iterates backwards so removals do not shift indexes still to visit. Hidden positions
            // have local −1 and are removed as well, unless focused.
            for (int index = getChildCount() - 1; index >= 0; index--) {
                View child = getChildAt(index);
                int local = visible.indexOf(getPosition(child));
                if ((local < firstPage * 6 || local >= (lastPage + 1) * 6)
                        && getPosition(child) != focusedPosition) removeAndRecycleView(child, recycler);
            }
            for (int local = firstPage * 6; local < visible.size() && local < (lastPage + 1) * 6; local++) {
                place(recycler, visible.get(local), local);
            }
            int focusedLocal = visible.indexOf(focusedPosition);
            // A focused card outside the window is still placed at its own off-screen page
            // position, so it keeps focus.
            if (focusedLocal >= 0 && (focusedLocal < firstPage * 6 || focusedLocal >= (lastPage + 1) * 6)) {
                place(recycler, focusedPosition, focusedLocal);
            }
            // pendingFocus is cleared only once the view exists, so a select into an area not yet
            // laid out retries on the next fill.
            if (pendingFocus >= 0) {
                View view = findViewByPosition(pendingFocus);
                if (view != null) {
                    pendingFocus = NO_POSITION;
                    view.requestFocus();
                }
            }
        }

        private void place(Recycler recycler, int position, int local) {
            View view = findViewByPosition(position);
            if (view == null) {
                view = recycler.getViewForPosition(position);
                addView(view);
            }
            // The whole view size is passed as the cell size, so each page spans exactly one view
            // width; x is shifted left by offset.
            int[] bounds = ReflectionGridGeometry.rect(local, getWidth(), getHeight());
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            params.width = bounds[2];
            params.height = bounds[3];
            // Margins are zeroed so layoutDecoratedWithMargins puts the card exactly at the
            // computed bounds.
            params.setMargins(0, 0, 0, 0);
            measureChildWithMargins(view, 0, 0);
            layoutDecoratedWithMargins(view, bounds[0] - offset, bounds[1], bounds[0] - offset + bounds[2], bounds[1] + bounds[3]);
        }

        @Override
        public int scrollHorizontallyBy(int dx, Recycler recycler, State state) {
            // The offset is clamped to [0, limit], and the method returns the pixels actually
            // moved, which is 0 at either end. fill repositions the children by laying each one
            // out again at the new offset.
            int next = Math.max(0, Math.min(offset + dx, limit(visiblePositions().size())));
            int consumed = next - offset;
            if (consumed == 0) return 0;
            offset = next;
            View focused = getFocusedChild();
            fill(recycler, visiblePositions(), focused == null ? NO_POSITION : getPosition(focused));
            return consumed;
        }

        @Override
        public void scrollToPosition(int position) {
            // Jumps to the page containing the position rather than to an exact pixel offset.
            select(position);
        }

        @Override
        public int computeHorizontalScrollOffset(State state) {
            return offset;
        }

        @Override
        public int computeHorizontalScrollExtent(State state) {
            return getWidth();
        }

        @Override
        public int computeHorizontalScrollRange(State state) {
            // Range is the limit plus one extent, which equals pages × width, so offset and extent
            // describe scrollbars correctly.
            return limit(visiblePositions().size()) + getWidth();
        }

        @Override
        public boolean canScrollHorizontally() {
            return true;
        }
    }
}
