// Stand-in for the SDL proxy library's RPC request base.
package com.havalsdl.proxy;

public class RPCRequest extends RPCMessage {
    public RPCRequest(String functionName) {
        super("request", functionName);
    }
}
