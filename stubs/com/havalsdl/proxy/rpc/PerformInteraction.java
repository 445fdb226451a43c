// Stand-in for the SDL proxy library's request PerformInteraction: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCRequest;
import com.havalsdl.proxy.rpc.enums.InteractionMode;
import com.havalsdl.proxy.rpc.enums.LayoutMode;
import java.util.List;

public class PerformInteraction extends RPCRequest {
    private String initialText;
    private List<Integer> interactionChoiceSetIDList;
    private InteractionMode interactionMode;
    private LayoutMode interactionLayout;
    private Integer timeout;

    public PerformInteraction() {
        super("PerformInteraction");
    }

    /**
     * Unlike the library's class, initial text, mode and timeout can be set but not read back.
     */
    public void setInitialText(String initialText) {
        this.initialText = initialText;
    }

    public List<Integer> getInteractionChoiceSetIDList() {
        return interactionChoiceSetIDList;
    }

    public void setInteractionChoiceSetIDList(List<Integer> interactionChoiceSetIDList) {
        this.interactionChoiceSetIDList = interactionChoiceSetIDList;
    }

    public void setInteractionMode(InteractionMode interactionMode) {
        this.interactionMode = interactionMode;
    }

    public LayoutMode getInteractionLayout() {
        return interactionLayout;
    }

    public void setInteractionLayout(LayoutMode interactionLayout) {
        this.interactionLayout = interactionLayout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }
}
