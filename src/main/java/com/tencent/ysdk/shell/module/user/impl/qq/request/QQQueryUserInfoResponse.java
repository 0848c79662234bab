/*
 * Parses a QQ user-profile query reply into a UserInnerPersonInfo that already holds the caller's
 * openId, then saves the parsed profile through QQUserTableModel. parseJson lets the base class
 * read the common fields first, and it reads the profile fields only when ret is 0; otherwise it
 * logs the raw JSON as a warning. If a read throws JSONException, parsing stops at that field,
 * fields read before it stay set, and the profile is not saved. toString appends the profile
 * fields to the base class text as &key=value pairs.
 */
package com.tencent.ysdk.shell.module.user.impl.qq.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.qq.db.QQUserTableModel;

import org.json.JSONException;

public class QQQueryUserInfoResponse extends HttpResponse {

	private static final String PARAM_NICKNAME 	= "nickname";
	private static final String PARAM_GENDER 	= "gender";
	private static final String PARAM_PICTURE 	= "figureurl";
	
	private static final String PARAM_PROVINCE 	= "province";
	private static final String PARAM_COUNTRY 	= "country";
	private static final String PARAM_CITY 		= "city";
	
	/**
	 * Preferred avatar key: when present it wins over figureurl.
	 */
	private static final String PARAM_QQ_AVATAR = "qq_face_url";

	private static final String PARAM_USERID = "user_id";

	/**
	 * Created in the constructor and filled in place by parsing, so the openId is present even
	 * when ret is non-zero or parsing fails.
	 */
	public UserInnerPersonInfo info;
	
	public QQQueryUserInfoResponse(String openId) {
		info = new UserInnerPersonInfo();
		info.openId = openId;
	}
	
	@Override
	public void parseJson(SafeJSONObject obj) {
		super.parseBaseJson(obj);
		if (ret == 0) {
			 parseQQQueryUserInfoRespones(obj);
		} else {
			Logger.w(obj.toString());
		}
	}
	
	private void parseQQQueryUserInfoRespones(SafeJSONObject obj) {
		try {
			info.nickName = obj.getString(PARAM_NICKNAME);
			info.gender = obj.getString(PARAM_GENDER);
			// Example: a reply with both qq_face_url and figureurl uses qq_face_url, and a reply
			// with only figureurl uses figureurl.
			String picuturl = obj.has(PARAM_QQ_AVATAR) ? obj
					.getString(PARAM_QQ_AVATAR) : obj.getString(PARAM_PICTURE);
			info.setPicURLs(ePlatform.QQ,  picuturl);
			// user_id is optional, so when the key is absent userId keeps whatever it held before.
			if (obj.has(PARAM_USERID)) {
				info.userId = obj.getString(PARAM_USERID);
			}
			info.country = obj.getString(PARAM_COUNTRY);
			info.city = obj.getString(PARAM_CITY);
			info.province = obj.getString(PARAM_PROVINCE);
			
			// Saving comes last, so it runs only after every read above has succeeded.
			Logger.d("YSDK_USER_QQ", info.toString());
            // QQ 个人中心信息 保存到数据库中
            QQUserTableModel.savePersonInfo(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (info != null) {
			sb.append("&nickName=" + info.nickName);
			sb.append("&gender=" + info.gender);
			sb.append("&pictureSmall=" + info.pictureSmall);
			sb.append("&pictureMiddle=" + info.pictureMiddle);
			sb.append("&pictureLarge=" + info.pictureLarge);
			sb.append("&province=" + info.province);
			sb.append("&country=" + info.country);
			sb.append("&city=" + info.city);
		}
		
		return super.toString() + sb.toString();
	}

   
}
