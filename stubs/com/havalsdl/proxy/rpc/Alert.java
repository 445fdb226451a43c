// Stand-in for the SDL proxy library's request Alert: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCRequest;
import java.util.Vector;

public class Alert extends RPCRequest {
    private String alertText1;
    private String alertText2;
    private String alertText3;
    private Integer duration;
    private Boolean playTone;
    private Vector<SoftButton> softButtons;

    public Alert() {
        super("Alert");
    }

    public String getAlertText1() {
        return alertText1;
    }

    public void setAlertText1(String alertText1) {
        this.alertText1 = alertText1;
    }

    public String getAlertText2() {
        return alertText2;
    }

    public void setAlertText2(String alertText2) {
        this.alertText2 = alertText2;
    }

    public void setAlertText3(String alertText3) {
        this.alertText3 = alertText3;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setPlayTone(Boolean playTone) {
        this.playTone = playTone;
    }

    public void setSoftButtons(Vector<SoftButton> softButtons) {
        this.softButtons = softButtons;
    }
}
