// Stand-in for the SDL proxy library's RPC notification base.
package com.havalsdl.proxy;

public class RPCNotification extends RPCMessage {
    public RPCNotification(String functionName) {
        super("notification", functionName);
    }
}
