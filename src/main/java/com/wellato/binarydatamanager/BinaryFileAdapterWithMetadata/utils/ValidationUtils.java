/*
 * Checks the parameter maps for upload, download, update and delete calls. It throws a
 * BinaryDataException with a numeric code and message on the first problem found, logging it first
 * in most cases. Each map validator starts with the private non-empty check. All but delete then
 * require "headers" and "metadata" keys holding maps, and add rules for specific metadata keys.
 * Upload validation also inspects the "file" entry and may rewrite it. Two further helpers
 * normalise chunkSize and read disableIntegrityCheck, falling back to defaults.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils;

import android.util.Base64;

import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.UploadInputType;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ValidationUtils {




  public static void validateUrl(String url) throws BinaryDataException {
    // Any failure, from a null or malformed string to one that URL accepts but toURI rejects,
    // becomes 6018 with the original exception as its cause.
    try {
      (new URL(url)).toURI();
    } catch (Exception e) {
      BinaryLogger.logError(e.toString());
      throw new BinaryDataException(6018, "URL is not in proper format", e, null);
    }
  }

  /**
   * A null id gives 6025, and a blank one such as "  " gives 6026. Unlike the other validators,
   * this one takes the id itself rather than a map.
   */
  public static void validateFileIdForDeletion(String fileId) throws BinaryDataException {
        if (fileId == null) {
            throw new BinaryDataException(6025, "Unable to perform Delete - missing parameter", null);
        } else if (fileId.trim().length() == 0) {
            throw new BinaryDataException(6026, "Unable to perform Delete - Invalid parameter value", fileId);
        }
    }



    /**
     * Checks run in a fixed order, so the code reported is for the first rule that fails: outer
     * map, headers, metadata, file_name, file_id, then file and its type-specific field. The same
     * uploadParams object is returned, possibly with rawBytes rewritten.
     */
    public static Map<String, Object> validateUploadParams(Map<String, Object> uploadParams, UploadInputType uploadType) throws BinaryDataException {
        final String mapParamType = "uploadParams";
        validateNonEmptyMap(uploadParams, mapParamType, 6012, "Unable to upload file - Invalid parameter value");

        // header
        validateInnerMapParameter(uploadParams, "headers", 6010, "Unable to upload file - Missing parameter", 6011, "Unable to upload file - Invalid data type of parameter");

        // metadata
        validateInnerMapParameter(uploadParams, "metadata", 6010, "Unable to upload file - Missing parameter", 6011, "Unable to upload file - Invalid data type of parameter");

        // The cast follows validateInnerMapParameter, which has already confirmed that metadata is
        // a Map.
        Map<String, Object> metadata = (Map<String, Object>) uploadParams.get("metadata");
        String fileName = null;
        // A missing key and a blank value both give 6010 with the same message; only the log line
        // tells them apart.
        if (!metadata.containsKey("file_name")) {
            BinaryLogger.logError("Missing parameter file_name in metadata");
            throw new BinaryDataException(6010, "Unable to upload file - Missing parameter : file_name in metadata", null);
        } else {
            // A null file_name is caught by the null check below.
            fileName = metadata.get("file_name") == null ? null : metadata.get("file_name").toString();
            if (fileName == null || fileName.trim().length() == 0) {
                BinaryLogger.logError("Null or empty value found for file_name");
                throw new BinaryDataException(6010, "Unable to upload file - Missing parameter : file_name in metadata", null);
            }
        }

        // file_id is optional for uploads, but if the key is present its value must be non-null,
        // or the result is 6012. Any non-null value passes.
        if (metadata.containsKey("file_id")) {
            if (metadata.get("file_id") == null) {
                throw new BinaryDataException(6012, "Unable to upload file - Invalid parameter value : file_id", null);
            }
        }

        // file
        if (!uploadParams.containsKey("file")) {
            BinaryLogger.logError("Missing parameter file in uploadParams");
            throw new BinaryDataException(6010, "Unable to upload file - Missing parameter : file", null);
        }
        // Only the presence of the key was checked above; its value is used as a map from here on.
        Map<String, Object> file = (Map<String, Object>) uploadParams.get("file");

        File f = null;
        byte[] rawByte = null;
        // Input types other than the two below pass with no check on the file map.
        switch (uploadType) {
          case UploadInputTypeLocalFilePath:
              if (!file.containsKey("filePath")) {
                  BinaryLogger.logError("Missing parameter filePath in file");
                  throw new BinaryDataException(6010, "Unable to upload file - Missing parameter : filePath missing in metadata for uploadType = " + uploadType.name(), null);
              } else {
                  String filePath = file.get("filePath").toString();
                  f = new File(filePath);
                  // The path must name an existing regular file. A missing path and a directory
                  // both give 6007, told apart only by the FileNotFoundException message.
                  if (!f.exists()) {
                      BinaryLogger.logError("File not found : " + filePath);
                      throw new BinaryDataException(6007, "Unable to upload file - IOException while uploading", new FileNotFoundException(filePath + " not found"), null);
                  } else if (!f.isFile()) {
                      BinaryLogger.logError(filePath + " is not a valid file");
                      throw new BinaryDataException(6007, "Unable to upload file - IOException while uploading", new FileNotFoundException(filePath + " is not a file"), null);
                  }
              }
              break;

          case UploadInputTypeRawBytes:
              if (!file.containsKey("rawBytes")) {
                  BinaryLogger.logError("Missing parameter rawBytes in file");
                  throw new BinaryDataException(6010, "Unable to upload file - Missing parameter : rawBytes missing in metadata for uploadType = " + uploadType.name(), null);
              } else {
                  Object input = file.get("rawBytes");
                  // Two forms are accepted: a non-empty byte array, kept as it is, or a String,
                  // which is Base64-decoded. Null or an empty array gives 6012, and any other type
                  // gives 6011.
                  if (input == null || (input instanceof byte[] && ((byte[]) input).length == 0)) {
                      BinaryLogger.logError("Null or empty value found for rawBytes");
                      throw new BinaryDataException(6012, "Unable to upload file - Invalid parameter value : rawBytes is either null or empty byte array", null);
                  } else if (input instanceof String) {
                      // a Base64 string is decoded and stored back as raw bytes
                      rawByte = Base64.decode(input.toString(), Base64.DEFAULT);
                      // The decoded bytes replace the string in the caller's file map, so later
                      // stages read bytes whichever form was passed.
                      file.put("rawBytes", rawByte);
                      uploadParams.put("file", file);
                  } else if (!(input instanceof byte[])) {
                      BinaryLogger.logError("Unexpected data type found for rawBytes : " + input.getClass().getName());
                      throw new BinaryDataException(6011, "Unable to upload file - Invalid data type of parameter : rawBytes", null);
                  }
              }
              break;


          default:
              break;
        }
        return uploadParams;
    }

    /**
     * Beyond headers and metadata, download needs only file_id. A missing, null or blank id all
     * give 6015.
     */
    public static void validateDownloadParams(Map<String, Object> downloadParams) throws BinaryDataException {
        final String mapParamType = "downloadParams";
        validateNonEmptyMap(downloadParams, mapParamType, 6017, "Unable to download file - Invalid parameter value");

        // header
        validateInnerMapParameter(downloadParams, "headers", 6015, "Unable to download file - Missing parameter", 6016, "Unable to download file - Invalid data type of parameter");

        // metadata
        validateInnerMapParameter(downloadParams, "metadata", 6015, "Unable to download file - Missing parameter", 6016, "Unable to download file - Invalid data type of parameter");

        Map<String, Object> metadata = (Map<String, Object>) downloadParams.get("metadata");
        if (!metadata.containsKey("file_id")) {
            BinaryLogger.logError("Missing parameter file_id in metadata");
            throw new BinaryDataException(6015, "Unable to download file - Missing parameter : file_id in metadata", null);
        } else {
            // As with file_name, a null file_id is caught by this null check.
            String fileId = metadata.get("file_id") == null ? null : metadata.get("file_id").toString();
            if (fileId == null || fileId.trim().length() == 0) {
                BinaryLogger.logError("Null or empty value found for file_id");
                throw new BinaryDataException(6015, "Unable to download file - Missing parameter : file_id in metadata", null);
            }
        }
    }

    /**
     * Uses the same rules as download, with codes 6021 to 6023. The required file_id is what
     * BinaryUpdaterTask later reads from metadata to tag its errors.
     */
    public static void validateUpdateParams(Map<String, Object> updateParams) throws BinaryDataException {
        final String mapParamType = "updateParams";
        validateNonEmptyMap(updateParams, mapParamType, 6023, "Unable to perform update - Invalid parameter value");

        // header
        validateInnerMapParameter(updateParams, "headers", 6021, "Unable to perform update - missing parameter", 6022, "Unable to perform update - Invalid data type of parameter");

        // metadata
        validateInnerMapParameter(updateParams, "metadata", 6021, "Unable to perform update - missing parameter", 6022, "Unable to perform update - Invalid data type of parameter");

        Map<String, Object> metadata = (Map<String, Object>) updateParams.get("metadata");
        if (!metadata.containsKey("file_id")) {
            BinaryLogger.logError("Missing parameter file_id in metadata");
            throw new BinaryDataException(6021, "Unable to perform update - missing parameter : file_id in metadata", null);
        } else {
            String fileId = metadata.get("file_id") == null ? null : metadata.get("file_id").toString();
            if (fileId == null || fileId.trim().length() == 0) {
                BinaryLogger.logError("Null or empty value found for file_id");
                throw new BinaryDataException(6021, "Unable to perform update - missing parameter : file_id in metadata", null);
            }
        }

    }

    /**
     * Delete only needs a non-empty map; headers and metadata are not required here.
     */
    public static void validateDeleteParams(Map<String, Object> deleteParams) throws BinaryDataException {
        validateNonEmptyMap(deleteParams, "deleteParams", 6026, "Unable to perform Delete - Invalid parameter value");
    }


    /**
     * Makes sure uploadParams holds a usable chunkSize, defaulting to 1048576, which is 1024 ×
     * 1024. A null map is replaced by a new map holding only chunkSize, so callers must use the
     * returned map.
     */
    public static Map<String, Object> fixChunkSizeIfNeeded(Map<String, Object> uploadParams) {
        int chunkSize = 1048576;
        Object uploadParamRequestChunkSize = null;
        if(uploadParams!=null) {
            if (uploadParams.containsKey("chunkSize")) {
                uploadParamRequestChunkSize = uploadParams.get("chunkSize");
                try {
                    // A value that parses as a positive int is left as stored, so "2048" stays a
                    // String. Integer.parseInt rejects decimals, so a Gson Double such as 2048.0
                    // falls back to the default, as do 0, negatives, null and text like "abc".
                    chunkSize = Integer.parseInt(uploadParamRequestChunkSize.toString());
                    if (chunkSize < 1) {
                        chunkSize = 1048576;
                        uploadParams.put("chunkSize", chunkSize);
                    }
                } catch (Exception e) {
                    chunkSize = 1048576;
                    uploadParams.put("chunkSize", chunkSize);
                }
            } else {
                uploadParams.put("chunkSize", chunkSize);
            }
        } else {
            uploadParams = new HashMap<>();
            uploadParams.put("chunkSize", chunkSize);
        }
        return uploadParams;
    }


    /**
     * Defaults to true when the map, the key or the value is missing. Otherwise
     * Boolean.parseBoolean decides, so only "true" in any letter case gives true, and "yes" or "1"
     * give false.
     */
    public static boolean getDisableIntegrityCheck(Map<String, Object> uploadParams) {
        boolean disableIntegrityCheck = true;
        if(uploadParams!=null && uploadParams.containsKey("disableIntegrityCheck")) {
            try {
                Object isDisableIntegrityCheckObj = uploadParams.get("disableIntegrityCheck");
                disableIntegrityCheck = Boolean.parseBoolean(isDisableIntegrityCheckObj.toString());
            } catch (Exception e) {
                // keep the default when the value cannot be read
            }
        }
        return disableIntegrityCheck;
    }










    /**************** Private Methods **********************/


    private static void validateNonEmptyMap(Map<String, Object> map, String mapParamName, int errorCode, String genericErrorMessage) throws BinaryDataException {
        // An empty map fails just like null, using the caller's code and a message naming the
        // parameter, for example 6012 with "… : uploadParams is null or empty".
        if (map == null || map.size() == 0) {
            BinaryLogger.logError("Null or empty value found for " + mapParamName);
            throw new BinaryDataException(errorCode, genericErrorMessage+" : "+mapParamName+" is null or empty", null);
        }
    }

    /**
     * A key that is present with a null value gets the type error code.
     */
    private static void validateInnerMapParameter(Map<String, Object> map, String key, int missingErrorCode, String missingErrorMessage, int unexpectedTypeErrorCode, String unexpectedTypeErrorMessage) throws BinaryDataException {
        // Any Map implementation passes. A String or a list gives the type code, and the log names
        // the value's class.
        if (!map.containsKey(key)) {
            BinaryLogger.logError("Missing parameter : " + key);
            throw new BinaryDataException(missingErrorCode, missingErrorMessage+" : "+key, null);
        } else {
            Object object = map.get(key);
            if(!(object instanceof Map)) {
                BinaryLogger.logError("Unexpected data type for : "+key+" : "+(object == null ? "null" : object.getClass().getName()));
                throw new BinaryDataException(unexpectedTypeErrorCode, unexpectedTypeErrorMessage+" : "+key, null);
            }
        }
    }
}
