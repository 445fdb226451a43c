// Stand-in for the SDL proxy library's request DeleteFile: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCRequest;

public class DeleteFile extends RPCRequest {
    private String sdlFileName;

    public DeleteFile() {
        super("DeleteFile");
    }

    public String getSdlFileName() {
        return sdlFileName;
    }

    public void setSdlFileName(String sdlFileName) {
        this.sdlFileName = sdlFileName;
    }
}
