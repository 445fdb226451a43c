/*
 * Fills an Alert RPC from plain arguments, so callers never touch its setters one by one.
 */
package com.priratia.sdl;

import com.havalsdl.proxy.RPCRequest;
import com.havalsdl.proxy.rpc.Alert;

/**
 * Builds the requests the SDL apps send that the proxy's own factory does not build.
 */
public class SdlRequestFactory {

	public static RPCRequest alert(Integer correlationID, String alertText1, String alertText2,
			String alertText3, boolean playTone, int duration) {
		Alert alert = new Alert();
		// The correlation id is what pairs the head unit's reply with this request.
		alert.setCorrelationID(correlationID);
		alert.setAlertText1(alertText1);
		alert.setAlertText2(alertText2);
		alert.setAlertText3(alertText3);
		alert.setPlayTone(playTone);
		alert.setDuration(duration);
		return alert;
	}
}
