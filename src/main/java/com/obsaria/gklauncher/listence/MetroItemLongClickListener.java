/*
 * Declares no methods, so implementing it adds no required callbacks.
 */
package com.obsaria.gklauncher.listence;

public interface MetroItemLongClickListener {
}
