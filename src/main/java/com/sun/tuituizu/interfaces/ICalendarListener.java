/*
 * Listener interface with a single no-argument success notification.
 */
package com.sun.tuituizu.interfaces;

public interface ICalendarListener {
    public void onSuccess();
}
