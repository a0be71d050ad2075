package com.ixvadex.smartcubelibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File work for the saved cubes: listing cube folders, zipping a folder and deleting it.
 */
public class HelperFile {

	/** The folders directly under the given folder, or null when it does not exist. */
	public static File[] listFoldersOnGivenFolder(String folderPath) {
		return new File(folderPath).listFiles(File::isDirectory);
	}

	/** The name after the last separator, e.g. "/sdcard/smartcube/cubes/Ocean" gives "Ocean". */
	public static String getLastPathComponent(String filePath) {
		return new File(filePath).getName();
	}

	/**
	 * Zips the files under the folder at sourcePath, with their paths relative to that folder, into
	 * the zip file at toLocation. Returns false when the zip could not be written.
	 */
	public static boolean zipFileAtPath(String sourcePath, String toLocation) {
		File sourceFolder = new File(sourcePath);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(toLocation))) {
			zipSubFolder(out, sourceFolder, sourceFolder.getPath().length() + 1);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void zipSubFolder(ZipOutputStream out, File folder,
			int basePathLength) throws IOException {
		for (File file : folder.listFiles()) {
			if (file.isDirectory()) {
				zipSubFolder(out, file, basePathLength);
				continue;
			}
			out.putNextEntry(new ZipEntry(file.getPath().substring(basePathLength)));
			try (InputStream in = new FileInputStream(file)) {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1)
					out.write(buffer, 0, count);
			}
			out.closeEntry();
		}
	}

	/** Deletes the folder with everything under it. */
	public static void deleteFolderAndFiles(File folder) {
		File[] files = folder.listFiles();
		if (files != null)
			for (File file : files)
				deleteFolderAndFiles(file);
		folder.delete();
	}
}
