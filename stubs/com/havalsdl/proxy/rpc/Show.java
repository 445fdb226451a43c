// Stand-in for the SDL proxy library's request Show: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCRequest;
import java.util.Vector;

public class Show extends RPCRequest {
    private String mainField1;
    private String mainField2;
    private Image graphic;
    private Vector<SoftButton> softButtons;

    public Show() {
        super("Show");
    }

    public String getMainField1() {
        return mainField1;
    }

    public void setMainField1(String mainField1) {
        this.mainField1 = mainField1;
    }

    public String getMainField2() {
        return mainField2;
    }

    public void setMainField2(String mainField2) {
        this.mainField2 = mainField2;
    }

    /**
     * The graphic has no getter here, unlike the library's class.
     */
    public void setGraphic(Image graphic) {
        this.graphic = graphic;
    }

    public Vector<SoftButton> getSoftButtons() {
        return softButtons;
    }

    public void setSoftButtons(Vector<SoftButton> softButtons) {
        this.softButtons = softButtons;
    }
}
