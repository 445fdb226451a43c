// Stand-in for the SDL proxy library's USB transport: only the accessory check this app calls.
// An SDL head unit announces itself as accessory manufacturer "SDL", model "Core".
package com.havalsdl.transport;

import android.hardware.usb.UsbAccessory;

public class USBTransport {
    public static boolean isAccessorySupported(UsbAccessory accessory) {
        return "SDL".equals(accessory.getManufacturer()) && "Core".equals(accessory.getModel());
    }
}
