package com.yanzhenjie.permission;

import java.util.List;

/** Stand-in for AndPermission's listener (the library is not served): the answer to a request. */
public interface PermissionListener {
	void onSucceed(int requestCode, List<String> grantPermissions);

	void onFailed(int requestCode, List<String> deniedPermissions);
}
