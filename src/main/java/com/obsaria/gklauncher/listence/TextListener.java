/*
 * Callback that hands the implementer a clicked text string.
 */
package com.obsaria.gklauncher.listence;

public interface TextListener {
    void clickText(String text);
}
