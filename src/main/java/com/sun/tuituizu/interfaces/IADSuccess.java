/*
 * Callback interface that receives a map of string parameters on success.
 */
package com.sun.tuituizu.interfaces;

import java.util.HashMap;

public interface IADSuccess {
    void onSuccess(HashMap<String, String> param);
}
