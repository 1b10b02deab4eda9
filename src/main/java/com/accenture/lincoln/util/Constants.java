package com.accenture.lincoln.util;

/**
 * Constants.
 */
public class Constants {
    /**
     *LOGINFAIL.
     */
    public static final int LOGINFAIL = 400;
    
    /**
     * 请求摄像机权限.
     */
    public static final int CAMERA_CODE = 1;
    
    /**
     * 定位权限.
     */
    public static final int LOCATION_CODE = 2;
    
    /**
     * 读取手机状态.
     */
    public static final int READ_PHONE_STATE = 4;
    
    /**
     * 电话权限.
     */
    public static final int CALL_PHONE = 5;
    
    /**
     * 读取SD卡读写权限.
     */
    public static final int READ_EXTERNAL_STORAGE = 6;
}
