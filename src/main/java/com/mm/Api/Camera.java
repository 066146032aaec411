package com.mm.Api;

import com.google.gson.Gson;

/**
 * A stream source the player can open. Each kind is sent to the player as JSON whose
 * "className" names the kind, so CameraFactory can build it back from that text.
 */
public abstract class Camera {
	protected String className;
	protected boolean isEncrypt;
	protected String psk;

	protected Camera() {
		className = getClass().getSimpleName();
	}

	public String getClassName() {
		return className;
	}

	public boolean isEncrypt() {
		return isEncrypt;
	}

	public void setEncrypt(boolean encrypt) {
		isEncrypt = encrypt;
	}

	public String getPsk() {
		return psk;
	}

	public void setPsk(String psk) {
		this.psk = psk;
	}

	public String toJsonString() {
		return new Gson().toJson(this);
	}
}
