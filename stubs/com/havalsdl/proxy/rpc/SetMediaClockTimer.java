// Stand-in for the SDL proxy library's request SetMediaClockTimer: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCRequest;
import com.havalsdl.proxy.rpc.enums.UpdateMode;

public class SetMediaClockTimer extends RPCRequest {
    private UpdateMode updateMode;
    private StartTime startTime;
    private StartTime endTime;

    public SetMediaClockTimer() {
        super("SetMediaClockTimer");
    }

    public UpdateMode getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(UpdateMode updateMode) {
        this.updateMode = updateMode;
    }

    /**
     * Start and end times have no getters here, unlike the library's.
     */
    public void setStartTime(StartTime startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(StartTime endTime) {
        this.endTime = endTime;
    }
}
