/*
 * Pure arithmetic for the six-per-page grid. It gives card rectangles in page coordinates and
 * D-pad neighbour indexes, both over local indexes.
 */
package com.obsaria.gklauncher.view;

import android.view.View;

public final class ReflectionGridGeometry {
    private ReflectionGridGeometry() {
    }

    public static int[] rect(int index, int cellWidth, int cellHeight) {
        int page = index / 6;
        int local = index % 6;
        // Sizes scale fixed values by cellWidth/1920 and cellHeight/1080, and the result is {x, y,
        // width, height}. Example at 1920×1080: marginX 35, gap 40, width (1920−70−80)/3 = 590,
        // height 430. Index 7 is page 1, slot 1, so x = 1920+35+630 = 2585 and y = 145.
        int marginX = Math.round(35f * cellWidth / 1920f);
        int gap = Math.round(40f * cellWidth / 1920f);
        int width = (cellWidth - marginX * 2 - gap * 2) / 3;
        int height = Math.round(430f * cellHeight / 1080f);
        int marginY = Math.round(145f * cellHeight / 1080f);
        int verticalGap = Math.round(39f * cellHeight / 1080f);
        return new int[]{
                page * cellWidth + marginX + (local % 3) * (width + gap),
                marginY + (local / 3) * (height + verticalGap),
                width,
                height
        };
    }

    public static int neighbor(int index, int count, int direction) {
        if (index < 0 || index >= count) return -1;
        int row = index % 6 / 3;
        int column = index % 3;
        int page = index / 6;
        if (direction == View.FOCUS_UP) return row == 1 ? index - 3 : -1;
        if (direction == View.FOCUS_DOWN) return row == 0 && index + 3 < count ? index + 3 : -1;
        if (direction == View.FOCUS_LEFT) {
            // Left from the first column goes to the last column of the same row on the previous
            // page; on page 0 the index stays. Example: index 6 gives 2.
            return column > 0 ? index - 1 : page > 0 ? (page - 1) * 6 + row * 3 + 2 : index;
        }
        if (direction == View.FOCUS_RIGHT) {
            if (column < 2 && index + 1 < count) return index + 1;
            int firstNext = (page + 1) * 6;
            // Right past the last column goes to the same row on the next page, clamped to the
            // last item when that row is short; on the final page the index stays. Example: count
            // 8, index 5 gives min(9, 7) = 7.
            return firstNext < count ? Math.min(firstNext + row * 3, count - 1) : index;
        }
        return -1;
    }
}
