/*
 * Request for the status of all vehicles. It holds the last update time as lrdt plus the auth
 * token, and toString renders the single pair lrdt=value without encoding.
 */
package com.accenture.lincoln.model.bean.request;

/**
 * use when get all vehicles
 * 
 */
public class GetAllVehicleStausRequestBean extends BaseRequestBean
{

    private String lrdt;

    public GetAllVehicleStausRequestBean(String lastUpdateTime, String authToken)
    {
        super();

        setLrdt(lastUpdateTime);
        setAuthToken(authToken);
    }

    public String getLrdt()
    {
        return lrdt;
    }

    public void setLrdt(String lrdt)
    {
        this.lrdt = lrdt;
    }

    @Override
    public String toString()
    {
        return "lrdt=" + lrdt;
    }

}
