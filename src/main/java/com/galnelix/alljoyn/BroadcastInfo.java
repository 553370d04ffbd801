/*
 * A Serializable pair of an event type and its payload, put into broadcast intents under
 * SERVICE_EVENT_INFO.
 */
package com.galnelix.alljoyn;

import java.io.Serializable;

public class BroadcastInfo implements Serializable
{
    private AlljoynService.ServiceEventType mEventType;
    private Object mObject = null;
    
    public AlljoynService.ServiceEventType getEventType() 
    {
        return mEventType;
    }
    
    public void setEventType(AlljoynService.ServiceEventType eventType) 
    {
        mEventType = eventType;
    }
    
    public Object getObject()
    {
        return mObject;
    }
    
    public void setObject(Object object)
    {
        mObject = object;
    }
}
