/*
 * Holds one calendar date as year, month and day, plus a circle flag that starts false.
 */
package com.sun.tuituizu.component;

public class CalendarCell {

    public int year;
    public int month;
    public int day;
    
    public  Boolean circle = false;

}
