// Stand-in for the SDL proxy library's response PerformInteractionResponse: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCResponse;

public class PerformInteractionResponse extends RPCResponse {
    private Integer choiceID;
    private String manualTextEntry;

    public PerformInteractionResponse() {
        super("PerformInteraction");
    }

    public Integer getChoiceID() {
        return choiceID;
    }

    public void setChoiceID(Integer choiceID) {
        this.choiceID = choiceID;
    }

    public String getManualTextEntry() {
        return manualTextEntry;
    }
}
