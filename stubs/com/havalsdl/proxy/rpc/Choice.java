// Stand-in for the SDL proxy library's struct Choice: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import java.io.Serializable;
import java.util.List;

public class Choice implements Serializable {
    private Integer choiceID;
    private String menuName;
    private Image image;
    private List<String> vrCommands;

    public Integer getChoiceID() {
        return choiceID;
    }

    public void setChoiceID(Integer choiceID) {
        this.choiceID = choiceID;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setVrCommands(List<String> vrCommands) {
        this.vrCommands = vrCommands;
    }
}
