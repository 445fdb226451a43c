// Stand-in for the SDL proxy library's response AlertResponse: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCResponse;

public class AlertResponse extends RPCResponse {
    private Integer tryAgainTime;

    public AlertResponse() {
        super("Alert");
    }

    public Integer getTryAgainTime() {
        return tryAgainTime;
    }

    public void setTryAgainTime(Integer tryAgainTime) {
        this.tryAgainTime = tryAgainTime;
    }
}
