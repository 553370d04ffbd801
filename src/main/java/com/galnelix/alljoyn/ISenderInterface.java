/*
 * Declares the AllJoyn chat bus interface, whose one Chat signal carries a raw byte array per
 * message.
 */
package com.galnelix.alljoyn;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusSignal;

@BusInterface(name = "org.alljoyn.bus.samples.chat")
public interface ISenderInterface
{
    @BusSignal
    public void Chat(byte[] bytes) throws BusException;
}
