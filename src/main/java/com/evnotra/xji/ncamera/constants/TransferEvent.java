package com.evnotra.xji.ncamera.constants;

/**
 * The stages of one file's upload, as a progress listener is told them.
 */
public enum TransferEvent {
	FILE_UPLOAD_STARTING, FILE_UPLOAD_STARTED, FILE_UPLOAD_COMPLETED, FILE_UPLOAD_CANCELLED
}
