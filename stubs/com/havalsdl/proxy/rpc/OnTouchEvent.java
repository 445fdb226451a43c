// Stand-in for the SDL proxy library's notification OnTouchEvent: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCNotification;
import com.havalsdl.proxy.rpc.enums.TouchType;
import java.util.List;

/**
 * Lacks the library's setters, so both fields stay null.
 */
public class OnTouchEvent extends RPCNotification {
    private TouchType type;
    private List<TouchEvent> event;

    public OnTouchEvent() {
        super("OnTouchEvent");
    }

    public TouchType getType() {
        return type;
    }

    public List<TouchEvent> getEvent() {
        return event;
    }
}
