package com.wellato.binary.utility;

import android.content.Context;

import com.solvavo.android.KonyMain;

import java.io.File;
import java.util.Vector;

/**
 * This util class is used for the fetching the information related to file
 * resource
 *
 */
public class BlobStoreUtil {

	/**
	 * This method is used to get the directory path of the packagename/blobs dir
	 *
	 * @return path of the blobs directory
	 */
	public static String getDirectoryPath() {
		// If there is no app context the package name stays null and the path becomes
		// "/data/data/null/blobs/".
		String packageName = null;
		Context context = KonyMain.getAppContext();
		if (context != null) {
			packageName = context.getPackageName();
		}
		// The result always ends with a slash, so callers append a bare file name directly.
		StringBuilder path = new StringBuilder();
		path.append("/data/data/");
		path.append(packageName);
		path.append("/blobs/");
		return (path.toString());
	}

	/**
	 * This method is used to rename file.
	 *
	 * @param oldFilePathFinal
	 * @param newFilePathFinal
	 * @return true if the file was renamed
	 */
	public static boolean renameFile(String oldFilePathFinal, String newFilePathFinal) {
		if (oldFilePathFinal == null || oldFilePathFinal.isEmpty() || newFilePathFinal == null
				|| newFilePathFinal.isEmpty()) {
			BinaryLogger.logDebug("Invalid file paths " + oldFilePathFinal + " , " + newFilePathFinal);
			return false;
		}
		File oldFile = new File(oldFilePathFinal);
		File newFile = new File(newFilePathFinal);

		// Starts true so a missing target counts as cleared and the rename proceeds.
		boolean deleteFlagFinal = true;

		if (newFile.exists()) {
			BinaryLogger.logDebug("File exists and attempting to delete file " + newFilePathFinal);
			// An existing target is deleted first because File.renameTo may fail when the
			// destination already exists.
			deleteFlagFinal = newFile.delete();
		}

		// If the old target cannot be removed, the rename is skipped and the old target stays in
		// place.
		if (!deleteFlagFinal) {
			BinaryLogger.logError("Failed to delete file " + newFilePathFinal);
			return false;
		}
		boolean isSuccess = oldFile.renameTo(newFile);

		if (isSuccess) {
			BinaryLogger.logDebug("Renamed file from " + oldFilePathFinal + " to " + newFilePathFinal);
		} else {
			BinaryLogger.logError("Failed to rename file from " + oldFilePathFinal + " to " + newFilePathFinal);
		}
		return isSuccess;
	}

	/**
	 * This method is used to create /blobs directory if does not exit.
	 *
	 */
	public static void createBlobsDir() {
		String dirPath = getDirectoryPath();
		File dir = new File(dirPath);
		BinaryLogger.logDebug("Creating /blobs directory in platform specific location");
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * This method is used to save base64Data to a file in binary store
	 *
	 * @param filePathFinal : file path, prefixed with the blobs directory if needed
	 * @param base64        : base64 data to write
	 * @return String       : path of the saved file, or null if saving failed
	 */
	public static String saveBase64File(String filePathFinal, String base64)  {
		String filePath = getDirectoryPath();
		// Any path that already contains the blobs directory is used as is; otherwise the name is
		// treated as relative to it, e.g. "a.b64" becomes ".../blobs/a.b64".
		if (!filePathFinal.contains(filePath)) {
			filePathFinal = filePath + filePathFinal;
		}
		BinaryLogger.logDebug("BlobStoreUtil.saveFile - Writing base64 to given file " + filePathFinal);
		boolean status = BinaryDataUtils.writeBase64ToFile(filePathFinal, base64);
		BinaryLogger.logDebug("BlobStoreUtil.saveFile - Writing to file result is " + status);
		// Null signals a failed write, so callers must check it before using the path.
		return status ? filePathFinal : null;
	}

	/**
	 * This method is used to decode the base64 file
	 *
	 * @param filePathBase64Final
	 * @return path returned by the decoder
	 */
	public static String decodeBase64File(String filePathBase64Final) {
		return BinaryDataUtils.decodeBase64ToBinary(filePathBase64Final);
	}

	/**
	 * Keeps input order; each output entry is whatever the decoder returns for the matching input
	 * path.
	 */
	public static Vector<String> decodeBase64Files(Vector<String> filePathArrFinal) {
		Vector<String> decodedFilePaths = new Vector<String>();
		for (String filePath : filePathArrFinal) {
			BinaryLogger.logDebug("BlobStoreUtil.decodeFiles decoding file " + filePath);
			decodedFilePaths.add(BinaryDataUtils.decodeBase64ToBinary(filePath));
		}
		return decodedFilePaths;
	}

	
	/**
	 * This method is used to get the base64 from file
	 * 
	 * @param filePath : absolute path
	 * @return file content
	 */
	public static String getBase64FromFile(String filePath) {
		long startTime= System.currentTimeMillis();
		BinaryLogger.logDebug("Fetching the file using java base64 util start time:" + startTime);
		
		// No base64 encoding happens here; the file's text is returned as is, empty on read
		// failure.
		String base64File = BlobFileUtils.toString(filePath);
		
		BinaryLogger.logDebug("Fetching the file using java base64 util  time:" + (System.currentTimeMillis() - startTime));
		return base64File;
	}

	/**
	 * This method is used to delete the file
	 *
	 * @param filePathFinal
	 * @return true only if every deletion succeeded
	 */
	public static boolean deleteBlobFile(String filePathFinal) {
		BinaryLogger.logDebug("BlobStoreUtil.deleteFile deleting file " + filePathFinal);
		boolean result = true;
		File file = new File(filePathFinal);
		if (file.exists()) {
			result = file.delete();
		}
		BinaryLogger.logDebug("BlobStoreUtil.deleteFile result of base64 file deletion is " + result);

		String destinationFile = filePathFinal + "_binary";
		file = new File(destinationFile);
		if (file.exists()) {
			// Combined with the first result, so a failed base64 deletion is still reported.
			result = file.delete() && result;
		}
		BinaryLogger.logDebug("BlobStoreUtil.deleteFile result of binary file deletion is " + result);
		return result;
	}

	/**
	 * Each entry is the raw file text in input order; unreadable files produce empty strings.
	 */
	public static Vector<String> getBase64FromFiles(Vector<String> filePathArrFinal) {
		long startTime= System.currentTimeMillis();
		BinaryLogger.logDebug("Fetching the file using java base64 util start time:" + startTime);
		Vector<String> base64Files = new Vector<String>();
		for (String filePath : filePathArrFinal) {
			base64Files.add((BlobFileUtils.toString(filePath)));
			
		}
		BinaryLogger.logDebug("Fetching the file using java base64 util End time:" + (System.currentTimeMillis() - startTime));
		return base64Files;
	}
	/**
	 * This method is used to delete all binary files
	 *
	 * @return boolean : result from deleting all the files
	 */
	public static boolean deleteAllBinaryFiles() {
		String binaryFilePath = BlobStoreUtil.getDirectoryPath();
		File dir = new File(binaryFilePath);
		boolean deleteResult = true;
		// Deletes only direct children; a non-empty subdirectory fails to delete and stops the
		// loop.
		File[] files = dir.listFiles();
		// listFiles() returns null when the directory does not exist
		if (files == null) {
			return deleteResult;
		}
		for (File file : files) {
			deleteResult = file.delete();
			if (!deleteResult) {
				BinaryLogger.logError("BlobStoreUtil.deleteOnReset Error in deleting file " + file);
				// Stops at the first failure and leaves the remaining files in place.
				break;
			}
		}
		return deleteResult;
	}

}
