/*
 * Message list request keyed by the last update time; it turns off the network error flag, which
 * the base class sets to true.
 */
package com.accenture.lincoln.model.bean.request;

public class GetMessageListRequestBean extends BaseRequestBean
{

    private String lrdt;

    public GetMessageListRequestBean(String lrdt, String token)
    {
        super(token);
        setShowNetWorkError(false);
        this.lrdt = lrdt;
    }

    @Override
    public String toString()
    {
        return "lrdt=" + lrdt;
    }

}
