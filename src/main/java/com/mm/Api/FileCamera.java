/*
 * Carries a local file path for the player; null until setFilePath runs.
 */
package com.mm.Api;

/**
 * A local recording file.
 */
public class FileCamera extends Camera {
	protected String filePath;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
