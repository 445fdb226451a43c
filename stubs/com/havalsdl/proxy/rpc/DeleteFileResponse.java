// Stand-in for the SDL proxy library's response DeleteFileResponse: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCResponse;

public class DeleteFileResponse extends RPCResponse {

    public DeleteFileResponse() {
        super("DeleteFile");
    }
}
