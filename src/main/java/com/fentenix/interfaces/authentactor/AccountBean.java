/*
 * Carries one login's fields and the device's ID, and turns them into the JSON that the order
 * request's header and the account cache store. The device ID is fixed when the bean is built, and
 * the setters fill in the other fields afterwards.
 */
package com.fentenix.interfaces.authentactor;

import android.content.Context;

import com.fentenix.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A merchant's user as the SDK knows it, on the device it logged in from.
 */
public class AccountBean {

    private String loginName;
    private String voucher;
    private String userID;
    private int loginType;
    private String loginTime;
    private final String deviceID;

    public AccountBean(Context context) {
        // Read once here from the given context, so a bean keeps the device ID it was built on.
        this.deviceID = DeviceUtils.getDeviceId(context);
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public JSONObject toJson() {
        try {
            // A null field is left out of the object, because put with a null value removes the
            // key. LoginType is always present and is 0 when it was never set.
            return new JSONObject().put("LoginName", loginName).put("Voucher", voucher).put("UserID", userID)
                    .put("LoginType", loginType).put("LoginTime", loginTime).put("DeviceID", deviceID);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
