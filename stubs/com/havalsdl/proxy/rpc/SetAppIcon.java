// Stand-in for the SDL proxy library's request SetAppIcon: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCRequest;

public class SetAppIcon extends RPCRequest {
    private String sdlFileName;

    public SetAppIcon() {
        super("SetAppIcon");
    }

    public String getSdlFileName() {
        return sdlFileName;
    }

    public void setSdlFileName(String sdlFileName) {
        this.sdlFileName = sdlFileName;
    }
}
