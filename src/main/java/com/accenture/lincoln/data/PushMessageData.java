package com.accenture.lincoln.data;

import java.io.Serializable;

/**
 * A parsed push notification. type, title and parameters come from the JSON payload; vin and
 * milestone are filled from parameters ("key:value|key:value") by PushModel.
 */
public class PushMessageData implements Serializable {
    private String type;
    private String title;
    private String parameters;
    private String vin;
    private String milestone;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getParameters() {
        return parameters;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setMilestone(String milestone) {
        this.milestone = milestone;
    }
}
