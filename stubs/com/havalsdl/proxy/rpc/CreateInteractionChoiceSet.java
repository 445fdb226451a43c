// Stand-in for the SDL proxy library's request CreateInteractionChoiceSet: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCRequest;
import java.util.Vector;

public class CreateInteractionChoiceSet extends RPCRequest {
    private Integer interactionChoiceSetID;
    private Vector<Choice> choiceSet;

    public CreateInteractionChoiceSet() {
        super("CreateInteractionChoiceSet");
    }

    public Integer getInteractionChoiceSetID() {
        return interactionChoiceSetID;
    }

    public void setInteractionChoiceSetID(Integer interactionChoiceSetID) {
        this.interactionChoiceSetID = interactionChoiceSetID;
    }

    public Vector<Choice> getChoiceSet() {
        return choiceSet;
    }

    public void setChoiceSet(Vector<Choice> choiceSet) {
        this.choiceSet = choiceSet;
    }
}
