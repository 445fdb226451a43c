// Stand-in for the SDL proxy library's request AddSubMenu: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCRequest;

public class AddSubMenu extends RPCRequest {
    private Integer menuID;
    private String menuName;
    private Integer position;

    public AddSubMenu() {
        super("AddSubMenu");
    }

    public Integer getMenuID() {
        return menuID;
    }

    public void setMenuID(Integer menuID) {
        this.menuID = menuID;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }
}
