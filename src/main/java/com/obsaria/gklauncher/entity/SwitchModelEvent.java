/*
 * Has no fields or state, so every instance is alike and carries no data.
 */
package com.obsaria.gklauncher.entity;

public class SwitchModelEvent {

    public SwitchModelEvent(){

    }
}
