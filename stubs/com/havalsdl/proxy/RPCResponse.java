// Stand-in for the SDL proxy library's RPC response base: success flag and result code.
package com.havalsdl.proxy;

import com.havalsdl.proxy.rpc.enums.Result;

public class RPCResponse extends RPCMessage {
    private Boolean success;
    private Result resultCode;

    public RPCResponse(String functionName) {
        super("response", functionName);
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Result getResultCode() {
        return resultCode;
    }

    public void setResultCode(Result resultCode) {
        this.resultCode = resultCode;
    }
}
