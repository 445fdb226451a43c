// Stand-in for the SDL proxy library's struct Image: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.rpc.enums.ImageType;
import java.io.Serializable;

public class Image implements Serializable {
    private String value;
    private ImageType imageType;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setImageType(ImageType imageType) {
        this.imageType = imageType;
    }
}
