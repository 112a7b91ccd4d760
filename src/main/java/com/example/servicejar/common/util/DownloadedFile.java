/*
 * Value holder for one download entry. id is a DownloadManager id, or -1 for files found on disk.
 * absFilename is the absolute form of the given path, which DownloadHelper parses for the package
 * name.
 */
package com.example.servicejar.common.util;

import java.io.File;

/**
 * 下载的文件：DownloadManager中的id、标题和文件路径
 */
public class DownloadedFile {
	private long id;
	private String title;
	private String fileName;
	private String absFilename;

	public DownloadedFile(long id, String title, String fileName) {
		this.id = id;
		this.title = title;
		this.fileName = fileName;
		// Resolved once here; a relative path is made absolute against the process working
		// directory.
		this.absFilename = new File(fileName).getAbsolutePath();
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getFileName() {
		return fileName;
	}

	public String getAbsFilename() {
		return absFilename;
	}
}
