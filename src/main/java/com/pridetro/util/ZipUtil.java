/*
 * Writes a list of files and folders into one zip archive. It walks folders recursively, so each
 * file's entry name keeps its path below the listed item.
 */
package com.pridetro.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	/**
	 * 把文件（目录连同其内容）压缩到zipFile
	 */
	public static void zipFiles(Collection<File> resFileList, File zipFile) throws IOException {
		File parent = zipFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// The stream is closed in finally even when one file fails, so a partial archive can be
		// left on disk.
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File file : resFileList) {
				zipFile(file, zos, "");
			}
		} finally {
			zos.close();
		}
	}

	/**
	 * A folder adds no entry of its own, only its files, each named with the folder's name as a
	 * prefix. For example, a listed folder logs that holds a.txt yields the entry logs/a.txt, and
	 * an empty folder leaves nothing in the archive.
	 */
	private static void zipFile(File file, ZipOutputStream zos, String dir) throws IOException {
		String name = dir + file.getName();
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					zipFile(child, zos, name + "/");
				}
			}
			return;
		}
		zos.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				zos.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		zos.closeEntry();
	}
}
