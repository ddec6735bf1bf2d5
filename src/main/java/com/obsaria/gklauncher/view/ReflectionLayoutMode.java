/*
 * Decides whether a JSON layout value selects grid 2; only a numeric primitive equal to 2
 * qualifies.
 */
package com.obsaria.gklauncher.view;

import com.google.gson.JsonElement;

import java.math.BigDecimal;

public final class ReflectionLayoutMode {
    private ReflectionLayoutMode() {
    }

    public static boolean isGrid2(JsonElement value) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) return false;
        try {
            // compareTo ignores scale, so 2, 2.0 and 2.00 all match; a string "2" is not a number
            // primitive and fails the earlier check.
            return new BigDecimal(value.getAsString()).compareTo(BigDecimal.valueOf(2L)) == 0;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }
}
