/*
 * Builds the query string for sharing a location as a short URL. The constructor takes longitude
 * before latitude. toString joins both with the sign and language, adds fixed channel and json
 * output parameters, and applies no encoding.
 */
package com.accenture.lincoln.model.bean.request;

public class GetAutoNaviShareShortUrlRequestBean extends BaseRequestBean{
    private String latitude;// 纬度
    private String longitude;// 纵度
    private String sign;//单独生成的字符串
    private String language;

    public GetAutoNaviShareShortUrlRequestBean(String lng, String lat, String sign, String language){
        this.language = language;
        this.latitude = lat;
        this.longitude = lng;
        this.sign = sign;
    }

    @Override
    public String toString() {
        String data = "longitude=" + longitude + "&latitude=" + latitude + "&channel=ford&sign=" + sign
                + "&output=json&language=" + language;
        return data;
    }
}
