/*
 * Holds one user's profile as plain string fields copied from a JSON object. Outside this class,
 * parseJson is the only way to build one because the constructor is private. isMale reads the sex
 * field as an integer.
 */
package com.renralin.visiospace.ui.web.beans;

import org.json.JSONObject;

public class User360User {
    public String userName;
    public String userSex;
    public String userImage;
    public String userMiddleImage;
    public String userOriginalImage;
    public String userThumbImage;
    public String userDescription;
    public String friendsCount;
    public String followersCount;
	public String backgroundPano;
	public String isfollow;
	public String userId;

    private User360User(){
    }

    /**
     * Defaults to true and returns false only when userSex parses as the integer 0. So "0" gives
     * false, while "1", "", "abc" or a null field all give true.
     */
    public boolean isMale(){
        boolean ret = true;

        if (null != userSex) {
            try {
                int sex_value = Integer.parseInt(userSex);
                if (sex_value == 0)
                    ret = false;
            }
            catch (NumberFormatException e) {
            }
        }

        return ret;
    }

    // 获取用户信息
    // web内容解析
    public static User360User parseJson(JSONObject json_object) {
        User360User ret = null;
        if (json_object == null)
            return ret;
        ret = new User360User();
        
        ret.userName = json_object.optString("userName");
        ret.userSex = json_object.optString("userSex");
        ret.userImage = json_object.optString("userImage");
        ret.userMiddleImage = json_object.optString("userMiddleImage");
        ret.userOriginalImage = json_object.optString("userOriginalImage");
        ret.userThumbImage = json_object.optString("userThumbImage");
        ret.userDescription = json_object.optString("userDescription");
        ret.friendsCount = json_object.optString("friendsCount");
        ret.followersCount = json_object.optString("followersCount");  
        ret.backgroundPano = json_object.optString("backgroundPano");
        ret.isfollow = json_object.optString("isfollow");
        ret.userId = json_object.optString("userId");
        
        return ret;
    }
}
