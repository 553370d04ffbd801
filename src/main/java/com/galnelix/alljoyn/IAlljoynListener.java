/*
 * Callbacks for found and lost advertised names, which the service rebroadcasts.
 */
package com.galnelix.alljoyn;

public interface IAlljoynListener 
{
    public void foundAdvertisedName();
    
    public void lostAdvertisedName();
}
