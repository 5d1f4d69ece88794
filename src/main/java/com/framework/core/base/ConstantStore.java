/*
 * A lazily created singleton holding app-wide settings: directories, screen size, version string
 * and the debug flag. Values are set through setters and read through getters. They are kept only
 * in memory, so each new process starts with them unset.
 */
package com.framework.core.base;

/**
 * 功能：全局配置存储（目录、屏幕、版本、调试模式）
 */
public class ConstantStore {

	private static ConstantStore instance;

	private String rootPath;
	private String imageCachePath;
	private String fileDownloadPath;
	private int screenWidth;
	private int screenHeight;
	private String version;
	/**
	 * Starts as false, so isDebugMode reports false unless this field is changed.
	 */
	private boolean debugMode = false;

	private ConstantStore() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance, and every caller
	 * sees the same settings.
	 */
	public static synchronized ConstantStore getInstance() {
		if (instance == null) {
			instance = new ConstantStore();
		}
		return instance;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public String getImageCachePath() {
		return imageCachePath;
	}

	public void setImageCachePath(String imageCachePath) {
		this.imageCachePath = imageCachePath;
	}

	public String getFileDownloadPath() {
		return fileDownloadPath;
	}

	public void setFileDownloadPath(String fileDownloadPath) {
		this.fileDownloadPath = fileDownloadPath;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * 调试模式下不捕捉界面异常
	 */
	public boolean isDebugMode() {
		return debugMode;
	}
}
