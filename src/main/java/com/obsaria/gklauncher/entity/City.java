/*
 * Gson target of one element of the city list that BaseActivity.parseData reads. No code reads
 * a field of it, so it declares none.
 */
package com.obsaria.gklauncher.entity;

public class City {
}
