/*
 * Login callback whose type argument is one of LOGIN, BIND_CHECK or BIND, carrying an openid on
 * success or a message on failure.
 */
package com.sun.tuituizu.interfaces;

public interface ILoginCallback {
    public static final int LOGIN = 0, BIND_CHECK = 1, BIND = 2;

    void onSuccess(int type, String openid);

    void onFailure(int type, String errmsg);
}
