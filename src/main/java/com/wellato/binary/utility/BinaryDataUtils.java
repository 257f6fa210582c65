package com.wellato.binary.utility;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class is used to convert the binary data file to base64 string and vice versa.
 */
public class BinaryDataUtils {

	/**
	 * This method is used to decode a file from  base64 string into its binary file form.
	 * @param folderPath - The path to the base64 file; the binary file is stored next to it with a "_binary" suffix.
	 * @return - Returns the path to the binary file, if the create was successful, or null if there was an exception while creating the binary file
	 */
	public static String decodeBase64ToBinary(String folderPath) {
		File binFile;
		String __binaryPath = folderPath + "_binary";
		try{
			binFile = new File(__binaryPath);
			BinaryLogger.logDebug("BinaryDataUitls.decodeBase64ToBinary binary file is " + binFile);
			if(!binFile.exists()){
				BinaryLogger.logInfo("BinaryDataUtils.decodeBase64ToBinary binary file doesnt exist. Creating one.");
				binFile.createNewFile();
				binFile.setReadable(true);
				binFile.setWritable(true);
				String base64ImageData = BlobStoreUtil.getBase64FromFile(folderPath);
				// An empty base64 source leaves an empty "_binary" file, and its path is still
				// returned.
				if(base64ImageData.length() > 0) {
					byte[] binData = Base64.decode(base64ImageData, Base64.DEFAULT);
					FileOutputStream fos = new FileOutputStream(binFile);
					try {
						fos.write(binData);
						fos.flush();
					} finally {
						fos.close();
					}
					BinaryLogger.logDebug("\n writing of binary completed.");
				}
			}
			return __binaryPath;
		}catch(IOException | IllegalArgumentException e){
			BinaryLogger.logError("Error in File Operations " + e.getMessage());
			new File(__binaryPath).delete();
			return null;
		}
	}

	/**
	 * This method is used to write the base64 string to a file, removing any stale "_binary" file for it.
	 *
	 * @param folderPath - path where the file is to be created.
	 * @param imageData - Base 64 string data.
	 * @return - boolean value, true if writing is successful, if not false.
	 */
	public static boolean writeBase64ToFile(String folderPath, String imageData){
		boolean result = false;
		try {
			BinaryLogger.logDebug("BinaryDataUtils.writeBase64ToFile - Writing base64 string to file " + folderPath);
			File dataFile = new File(folderPath);
			if (!dataFile.exists()){
				BinaryLogger.logDebug("BinaryDataUtils.writeBase64ToFile - Created file at path " + folderPath);
				dataFile.createNewFile();
			}

			// The "_binary" cache is deleted before writing, so the next decode rebuilds it from
			// the new data; if deletion fails, false is returned and nothing is written.
			File tempFile = new File(folderPath + "_binary");
			if (tempFile.exists()){
				BinaryLogger.logInfo("BinaryDataUtils.writeBase64ToFile - _binary file exists. Deleting it.");
				boolean deleteFile = tempFile.delete();
				BinaryLogger.logDebug("BinaryDataUtils.writeBase64ToFile - Result of _binary file delete " + deleteFile);
				if (!deleteFile){
					return result;
				}
			}
			dataFile.setWritable(true);
			dataFile.setReadable(true);

			FileOutputStream fos = new FileOutputStream(dataFile);
			// getBytes uses the platform default charset, which is harmless for base64 text since
			// it is ASCII.
			try {
				fos.write(imageData.getBytes());
				fos.flush();
			} finally {
				fos.close();
			}
			result = true;
		} catch (IOException e) {
			BinaryLogger.logError("BinaryDataUtils.writeBase64ToFile exception " + e.fillInStackTrace());
			e.printStackTrace();
		}
		return result;
	}
}
