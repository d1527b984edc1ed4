package com.evnotra.xji.ncamera.view.common;

/**
 * One row of the backup queue: a file path and its status (1 waiting, 2 done, 0 failed).
 */
public class BackupFileItem {

	private final String path;

	private int status;

	public BackupFileItem(String path) {
		this.path = path;
	}

	public final String getPath() {
		return path;
	}

	public final int getStatus() {
		return status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}
}
