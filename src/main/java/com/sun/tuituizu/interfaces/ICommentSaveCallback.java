/*
 * Callback that receives an integer code and a JSON object when a comment save finishes.
 */
package com.sun.tuituizu.interfaces;

import org.json.JSONObject;

public interface ICommentSaveCallback {
    void onCommentSaveCompleted(int code, JSONObject info);
}
