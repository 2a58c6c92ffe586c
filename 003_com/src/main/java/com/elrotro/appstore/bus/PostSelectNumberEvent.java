/*
 * Event carrying one integer, set through its constructor into the public number field.
 */
package com.elrotro.appstore.bus;

public class PostSelectNumberEvent {
    public int number;

    public PostSelectNumberEvent(int number) {
        this.number = number;
    }
}
