/*
 * Event class with no fields; its type alone carries the signal.
 */
package com.talmetia.oldmike.bus;

public class ShowOrderFinishDialog {

    public ShowOrderFinishDialog() {
    }
}
