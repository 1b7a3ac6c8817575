/*
 * Checks whether the app holds the given permissions and shows a fixed toast message for the first
 * one that is missing.
 */
package com.sun.tuituizu.model;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.HashMap;

/**
 * 权限检查工作类
 *
 */
public class PermissionCheckUtils {
	
	private static HashMap<String, String> erros = new HashMap<String, String>() {
		{
			put(Manifest.permission.CAMERA, "未开启相机访问权限，请在系统设置中开启！");
			put(Manifest.permission.READ_EXTERNAL_STORAGE, "没有权限读取外部存储，请在系统设置中开启！");
		}
	};
	
    /**
     * Returns true only when every entry is granted. It stops at the first denied entry, so later
     * ones are neither checked nor reported. An empty array gives true.
     */
    public static boolean checkPermission(Context context, String[] permissions) {
    	Boolean result = true;
    	for(int i = 0; i < permissions.length; i++) {
    		Boolean flag = PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(permissions[i], context.getPackageName()); 
    		if(!flag) {
    			Toast.makeText(context, erros.get(permissions[i]), Toast.LENGTH_SHORT).show();
    			result = false;
    			break;
    		}
    	}
    	return result;
    }
	
}
