// Stand-in for the SDL proxy library's response AddSubMenuResponse: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCResponse;

public class AddSubMenuResponse extends RPCResponse {

    public AddSubMenuResponse() {
        super("AddSubMenu");
    }
}
