/*
 * Abstract callback receiving entered text and deletions as strings.
 */
package com.obsaria.gklauncher.view;

public abstract class OnInputListener {

    public abstract void onInputText(String text);
    public abstract void onInputDelete(String del);
}
