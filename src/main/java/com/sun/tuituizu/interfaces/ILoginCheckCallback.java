/*
 * Callback that reports success, or failure with a message, for a ShareSDK Platform.
 */
package com.sun.tuituizu.interfaces;

import cn.sharesdk.framework.Platform;

public interface ILoginCheckCallback {
    void onSuccess(Platform platform);

    void onFailure(Platform platform, String errmsg);
}
