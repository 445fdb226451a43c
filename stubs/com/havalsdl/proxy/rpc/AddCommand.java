// Stand-in for the SDL proxy library's request AddCommand: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCRequest;
import java.util.Vector;

public class AddCommand extends RPCRequest {
    private Integer cmdID;
    private String menuName;
    private Integer parentID;
    private Integer position;
    private Vector<String> vrCommands;
    private Image cmdIcon;

    public AddCommand() {
        super("AddCommand");
    }

    public Integer getCmdID() {
        return cmdID;
    }

    public void setCmdID(Integer cmdID) {
        this.cmdID = cmdID;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public void setParentID(Integer parentID) {
        this.parentID = parentID;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setVrCommands(Vector<String> vrCommands) {
        this.vrCommands = vrCommands;
    }

    public void setCmdIcon(Image cmdIcon) {
        this.cmdIcon = cmdIcon;
    }
}
