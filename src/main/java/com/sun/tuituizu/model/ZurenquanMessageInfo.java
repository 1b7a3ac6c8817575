/*
 * Represents one notification about a moment, built from a JSON object. The object gives the
 * moment id, the time, the kind of event, the account that caused it, and a preview of the
 * moment's text and first picture. Keys are read with opt calls, so absent keys yield empty
 * strings or null instead of aborting the parse.
 */
package com.sun.tuituizu.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see 认识圈消息需要用到的Info
 */
public class ZurenquanMessageInfo
{
	private String mId;  //消息的动态主题的id
	private String mCurrentTime;  //消息的时间
	private String mType;  //消息的种类
	private String mContent;    //消息的内容
	private AccountInfo mAccount;  //触发消息的人
	private String mMomentContent;  //动态的内容
	private String mMomentPic;   //动态的图片

	/**
	 *方法说明：通过JsonObject传递的数据，初始化一个认识圈消息info
	 */
	public ZurenquanMessageInfo(JSONObject jobj)
	{
		if (jobj != null)
		{
			try
			{
				setId(jobj.optString("momentId"));
				setCurrentTime(jobj.optString("currenttime"));
				setType(jobj.optString("type"));
				// optString returns an empty string for a missing key, so this comparison never
				// sees null. Content is filled only for reply messages and stays null for all
				// other types.
				if (getType().equals("reply")) //该消息为评论
				{
					setContent(jobj.optString("content"));
				}
				setAccount(new AccountInfo(jobj.optJSONObject("account")));
				
				setMomentContent(jobj.optString("momentContent"));  //触发动态的内容
				JSONArray plarr = jobj.optJSONArray("picList");  //触发动态的图片列表
				// Only the first picList entry is kept, read directly as a string. momentPic stays
				// null when the array is missing or empty.
				if (plarr != null && plarr.length() > 0)   //设置图片
				{
					setMomentPic(plarr.getString(0));
				}
				
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

	}

	public String getId()
	{
		return mId;
	}

	public void setId(String mId)
	{
		this.mId = mId;
	}

	public String getContent()
	{
		return mContent;
	}

	public void setContent(String mContent)
	{
		this.mContent = mContent;
	}


	public String getCurrentTime()
	{
		return mCurrentTime;
	}

	public void setCurrentTime(String mCurrentTime)
	{
		this.mCurrentTime = mCurrentTime;
	}

	public String getType()
	{
		return mType;
	}

	public void setType(String type)
	{
		this.mType = type;
	}

	public AccountInfo getAccount()
	{
		return mAccount;
	}

	public void setAccount(AccountInfo mAccount)
	{
		this.mAccount = mAccount;
	}


	public String getMomentContent()
	{
		return mMomentContent;
	}

	public void setMomentContent(String mMomentContent)
	{
		this.mMomentContent = mMomentContent;
	}

	public String getMomentPic()
	{
		return mMomentPic;
	}

	public void setMomentPic(String mMomentPic)
	{
		this.mMomentPic = mMomentPic;
	}

}
