// Stand-in for the SDL proxy library's notification OnHMIStatus: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCNotification;
import com.havalsdl.proxy.rpc.enums.AudioStreamingState;
import com.havalsdl.proxy.rpc.enums.HMILevel;

public class OnHMIStatus extends RPCNotification {
    private HMILevel hmiLevel;
    private AudioStreamingState audioStreamingState;

    public OnHMIStatus() {
        super("OnHMIStatus");
    }

    public HMILevel getHmiLevel() {
        return hmiLevel;
    }

    public void setHmiLevel(HMILevel hmiLevel) {
        this.hmiLevel = hmiLevel;
    }

    public AudioStreamingState getAudioStreamingState() {
        return audioStreamingState;
    }

    public void setAudioStreamingState(AudioStreamingState audioStreamingState) {
        this.audioStreamingState = audioStreamingState;
    }
}
