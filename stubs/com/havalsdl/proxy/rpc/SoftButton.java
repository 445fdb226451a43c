// Stand-in for the SDL proxy library's struct SoftButton: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.rpc.enums.SoftButtonType;
import java.io.Serializable;

public class SoftButton implements Serializable {
    private SoftButtonType type;
    private String text;
    private Integer softButtonID;
    private Image image;

    /**
     * Type and ID have no getters here, unlike the library's class.
     */
    public void setType(SoftButtonType type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSoftButtonID(Integer softButtonID) {
        this.softButtonID = softButtonID;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }
}
