// Stand-in for the SDL proxy library's response DeleteSubMenuResponse: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCResponse;

public class DeleteSubMenuResponse extends RPCResponse {

    public DeleteSubMenuResponse() {
        super("DeleteSubMenu");
    }
}
