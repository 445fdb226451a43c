// Stand-in for the SDL proxy library's response AddCommandResponse: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCResponse;

public class AddCommandResponse extends RPCResponse {

    public AddCommandResponse() {
        super("AddCommand");
    }
}
