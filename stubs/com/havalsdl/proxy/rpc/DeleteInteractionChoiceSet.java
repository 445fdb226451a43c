// Stand-in for the SDL proxy library's request DeleteInteractionChoiceSet: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCRequest;

public class DeleteInteractionChoiceSet extends RPCRequest {
    private Integer interactionChoiceSetID;

    public DeleteInteractionChoiceSet() {
        super("DeleteInteractionChoiceSet");
    }

    public Integer getInteractionChoiceSetID() {
        return interactionChoiceSetID;
    }

    public void setInteractionChoiceSetID(Integer interactionChoiceSetID) {
        this.interactionChoiceSetID = interactionChoiceSetID;
    }
}
