/* Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which is not served; see BusAttachment. */
package org.alljoyn.bus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.alljoyn.bus.annotation.BusInterface;

/**
 * Sends signals from a registered bus object into one session: each call on the interface that
 * getInterface returns reaches the other members of that session.
 */
public class SignalEmitter {
    public enum GlobalBroadcast { On, Off }

    private BusObject mSource;
    private int mSessionId;

    public SignalEmitter(BusObject source, int sessionId, GlobalBroadcast globalBroadcast) {
        mSource = source;
        mSessionId = sessionId;
    }

    @SuppressWarnings("unchecked")
    public <T> T getInterface(Class<T> intf) {
        final String iface = intf.getAnnotation(BusInterface.class).name();
        return (T) Proxy.newProxyInstance(intf.getClassLoader(), new Class<?>[] { intf },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        BusAttachment.emit(mSource, mSessionId, iface, method.getName(), args);
                        return null;
                    }
                });
    }
}
