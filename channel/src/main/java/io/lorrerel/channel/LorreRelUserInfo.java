/*
 * Holds the user profile a channel login produces, with every text field defaulting to an empty
 * string. Profile fields come only from the five-argument constructor, while member ID, token and
 * raw data can be set afterwards; toJSONString and toString write all of them out.
 */
package io.lorrerel.channel;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.lorrerel.common.LorreRelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LorreRelUserInfo {
    private String memberid = "";
    private String userid = "";
    private String name = "";
    private String profileUrl = "";
    private String token = "";
    private String email = "";

    private JSONObject kakaoRawData;

    public LorreRelUserInfo() {

    }

    /**
     * Null or empty arguments leave the field at its empty-string default, so the four profile
     * getters return "" rather than null for them.
     */
    public LorreRelUserInfo(String userid, String name, String profileUrl,
                           String email, String token) {
        if (!TextUtils.isEmpty(userid)) {
            this.userid = userid;
        }
        if (!TextUtils.isEmpty(name)) {
            this.name = name;
        }
        if (!TextUtils.isEmpty(profileUrl)) {
            this.profileUrl = profileUrl;
        }
        if (!TextUtils.isEmpty(email)) {
            this.email = email;
        }
        if (!TextUtils.isEmpty(token)) {
            this.token = token;
        }
    }

    @NonNull
    public String getMemberid() {
        return memberid;
    }

    /**
     * Stores the argument as given, so passing null here makes getMemberid return null.
     */
    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    @Nullable
    public String getUserId() {
        return userid;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getProfileUrl() {
        return profileUrl;
    }

    @NonNull
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Nullable
    public String getEmail() {
        return  email;
    }

    /**
     * When nothing is set, each call returns a fresh empty JSONObject that is not stored, so
     * changes made to it are lost.
     */
    public JSONObject getKakaoRawData() {
        if(kakaoRawData == null) {
            return new JSONObject();
        }
        return kakaoRawData;
    }

    public void setKakaoRawData(JSONObject kakaoRawData) {
        this.kakaoRawData = kakaoRawData;
    }

    public String toJSONString(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("memberid", memberid);
            obj.put("userid", userid);
            obj.put("name", name);
            obj.put("profileUrl", profileUrl);
            obj.put("token", token);
            obj.put("email", email);

            // The raw data is written as a JSON string, not as a nested object, so readers must
            // parse that value again; with none set it is "{}".
            obj.put("kakaorawdata", this.getKakaoRawData().toString());
        }catch (JSONException e){
            LorreRelLog.e("userinfo toJSONString fail!", e);
        }
        return  obj.toString();
    }

    @Override
    public String toString() {
        return "userinfo{" +
                "memberid='" + memberid + '\'' +
                ", userid='" + userid + '\'' +
                ", name='" + name + '\'' +
                ", profileUrl='" + profileUrl + '\'' +
                ", token='" + token + '\'' +
                ", email='" + email + '\'' +
                ", kakaorawdata='" + this.getKakaoRawData().toString() + '\'' +
                '}';
    }
}
