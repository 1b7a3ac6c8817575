package com.sun.tuituizu.model;

/**
 * 请求和回传Code常量
 * */
public class RequestCode {
	// 登录
	public static final int LOGIN = 0;
	// 修改信息
	public static final int MODIFY = 2;
	
	// 发表景点动作
	public static final int SCENIC_SAVE = 10;
	// 发表问答动作
	public static final int QUESTION_SAVE = 11;
	// 发表解伴成功返回
	public static final int JIEBAN_ADD_SUCCESS = 21;
	// 发表组队成功返回
	public static final int ZURENQUAN_ADD_SUCCESS = 22;
	
	// 显示更遇详情
	public static final int JIEBAN_SHOW_DETAIL = 23;
	// 从共同主题详情返回
	public static final int ZHUTI_SHOW_DETAIL = 24;
	// 从更遇详情返回
	public static final int REDBAG_SHOW_DETAIL = 25;
	// 从找人详情返回
	public static final int ZURENQUAN_SHOW_DETAIL = 26;
	
	//选择城市请求代码
	public static final int CITY_PICKED = 31;
	//选择城市请求代码好友
	public static final int CITY_PICKED_FOR_FRIEND = 32;
	//发表邀请
	public static final int INVITATION_ADD_SUCCESS = 41;
	//邀请详情代码
	public static final int INVITATION_SHOW_DETAIL = 42;
	//请求运动
	public static final int INVITATION_PICK_SPORTS = 43;
}
