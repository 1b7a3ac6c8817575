/*
 * Declares an empty public class with no members or behaviour.
 */
package com.sun.tuituizu;

public class AppApplicationApi {
}
