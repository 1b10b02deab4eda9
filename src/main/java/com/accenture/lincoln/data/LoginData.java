/*
 * Holds one user's login state inside the user data that AppData saves to the per-user file. The
 * isLogin flag survives a restart only when bPersistentLogin is true, because AppData.onCreate
 * clears it otherwise.
 */
package com.accenture.lincoln.data;

import com.accenture.lincoln.model.bean.response.LHTokenResponseBean;
import com.accenture.lincoln.model.bean.response.LoginResponseBean;

import java.util.Date;

public class LoginData {

    private boolean isLogin = false;
    private LoginResponseBean loginBean;
    private LHTokenResponseBean lhTokenBean;
    private boolean bPersistentLogin = false;
    private String pinCode = null;
    /**
     * Defaults to the time the object was created, not to a real login time.
     */
    private Date lastLoginDate = new Date();
    private String socialMediaID;
    private int loginType;
    public LHTokenResponseBean getLhTokenBean() {
        return lhTokenBean;
    }

    public void setLhTokenBean(LHTokenResponseBean lhTokenBean) {
        this.lhTokenBean = lhTokenBean;
    }




    public LoginResponseBean getLoginBean() {
        return loginBean;
    }

    public void setLoginBean(LoginResponseBean loginBean) {
        this.loginBean = loginBean;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public String getUserName() {
        // Uses the first name from the login response, and stays null until a login bean is set.
        String userName = null;
        if (loginBean != null)
            userName = loginBean.getFirstName();
        return userName;
    }

    public boolean isbPersistentLogin() { return bPersistentLogin; }

    public void setbPersistentLogin(boolean bPersistentLogin) { this.bPersistentLogin = bPersistentLogin; }

    public String getPinCode() { return pinCode; }

    public void setPinCode(String pinCode) { this.pinCode = pinCode; }

    public Date getLastLoginDate() { return lastLoginDate; }

    public void setLastLoginDate(Date lastLoginDate) { this.lastLoginDate = lastLoginDate; }

    public String getSocialMediaID() {
        return socialMediaID;
    }

    public void setSocialMediaID(String socialMediaID) {
        this.socialMediaID = socialMediaID;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
