package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is an utility class used to generate authorization token for amazon S3
 * API (AWS signature version 4)
 */
public class S3HMACGenerator extends AbstractTokenUtils {

	/** accessKeyID generated from amazon S3 account. */
	private String accessKeyID;

	/** Secret access key of the user. */
	private String secretAccessKey;

	/** servicename from the auth template example s3. */
	private String serviceName;

	/** Name of the region in which S3 bucket is created. */
	private String regionName;

	/** Name of the bucket to upload. */
	private String bucketName;

	/** Name of the file to be uploaded. */
	private String objectName;

	/** HTTP method of the request, in upper case. */
	private String httpMethod;

	/** Host name of amazon S3 service. */
	private String hostName;

	/** Relative path of the uri to access/upload object. */
	private String canonicalURI;

	/** Query parameters. */
	private TreeMap<String, String> queryParametes;

	/** Aws headers used for generating signature. */
	private TreeMap<String, String> awsHeaders;
	/** Signed headers used for generating signature. */
	private String strSignedHeader;

	/** Payload of the request. */
	private Object payload;

	/** Current date and time. */
	private String xAmzDate;

	/** Current date. */
	private String currentDate;

	/** Type of operation for the BDM. */
	private OperationType operation;
	
	private final char[] hexArray = "0123456789ABCDEF".toCharArray();

	public enum OperationType {
		UPLOAD, DOWNLOAD;
	}

	public S3HMACGenerator(HashMap<String, Object> connectionDetails, String templateString, byte[] payload,
			OperationType operation) throws BinaryDataException {
		this.accessKeyID 	= String.valueOf(connectionDetails.get("accessKeyID"));
		this.secretAccessKey= String.valueOf(connectionDetails.get("secretAccessKey"));
		this.regionName 	= String.valueOf(connectionDetails.get("regionName"));
		this.bucketName 	= String.valueOf(connectionDetails.get("bucketName"));
		this.objectName 	= String.valueOf(connectionDetails.get("objectName"));
		this.canonicalURI   = String.valueOf("/"+this.objectName);
		this.payload 		= (Object) payload;
		this.xAmzDate 		= getTimeStamp();
		this.currentDate 	= this.xAmzDate.substring(0, 8);
		this.operation 		= operation;
		setAuthorizationParameters(templateString, operation);
	}

	/**
	 * Extracts common parameters from template string such as host, method
	 * and service name.
	 * @param templateString
	 * @throws BinaryDataException 
	 */
	private void extractCommonParameters(String templateString) throws BinaryDataException {
		JSONObject objTemplate;
		try {
			objTemplate = new JSONObject(templateString);
			this.httpMethod = String.valueOf(objTemplate.get("method")).toUpperCase();
			this.serviceName = String.valueOf(objTemplate.getJSONObject("AuthParameters").get("serviceName"))
					.toLowerCase();
			this.hostName = String.valueOf(objTemplate.get("Host"));
		} catch (JSONException joException) {
			BinaryLogger.logError("[S3HMACGenerator extractCommonParameters] caught exception while parsing the template to JSONObject"	+ joException.getMessage());
			throw new BinaryDataException(5009, "Unable to covert to JSON Object",	joException, "S3HMACGenerator");
		}
	}

	/**
	 * Sets the authorization API parameters
	 * @param templateString
	 * @param opType
	 * @throws BinaryDataException 
	 */
	private void setAuthorizationParameters(String templateString, OperationType opType) throws BinaryDataException {
		extractCommonParameters(templateString);
		this.awsHeaders = getAwsHeaders(opType);

	}

	/**
	 * 
	 * <HTTPMethod> \n <CanonicalURI> \n <CanonicalQueryString> \n<CanonicalHeaders> 
	 * \n <SignedHeaders> \n <HashedPayload>
	 * 
	 * @return canonical request string
	 * @throws BinaryDataException 
	 */
	private String prepareCanonicalRequest() throws BinaryDataException {
		StringBuilder canonicalURL = new StringBuilder();
		canonicalURL.append(this.httpMethod).append("\n");
		this.canonicalURI = (this.canonicalURI == null || this.canonicalURI.trim().isEmpty()) ? "/"
				: this.canonicalURI;
		canonicalURL.append(this.canonicalURI).append("\n");

		StringBuilder queryString = new StringBuilder();
		if (this.queryParametes != null && !this.queryParametes.isEmpty()) {
			for (Map.Entry<String, String> entry : this.queryParametes.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				value = (value == null || value.isEmpty()) ? "" : value;
				try {
					queryString.append(key).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
				} catch (UnsupportedEncodingException ueException) {
					BinaryLogger.logError("[S3HMACGenerator prepareCanonicalRequest] caught exception while encoding data"	+ ueException.getMessage());
					throw new BinaryDataException(5007, "Unsupported Encoding",	ueException, "S3HMACGenerator");
				}

			}
			queryString.deleteCharAt(queryString.length() - 1);
			queryString.append("\n");
		} else {
			queryString.append("\n");
		}
		canonicalURL.append(queryString);

		StringBuilder signedHeaders = new StringBuilder();
		if (this.awsHeaders != null && !this.awsHeaders.isEmpty()) {
			for (Map.Entry<String, String> entry : this.awsHeaders.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				signedHeaders.append(key).append(";");
				canonicalURL.append(key).append(":").append(value).append("\n");
			}

			canonicalURL.append("\n");
		} else {
			canonicalURL.append("\n");
		}

		this.strSignedHeader = signedHeaders.substring(0, signedHeaders.length() - 1);
		canonicalURL.append(this.strSignedHeader).append("\n");
		payload = (payload == null) ? "" : payload;
		canonicalURL.append(generateHex(payload));
		return canonicalURL.toString();
	}

	/**
	 * 
	 * @param canonicalURL
	 * @return string to sign url
	 * @throws BinaryDataException 
	 */
	private String prepareStringToSign(String canonicalURL) throws BinaryDataException {
		StringBuilder stringToSign = new StringBuilder();
		stringToSign.append("AWS4-HMAC-SHA256").append("\n");
		stringToSign.append(this.xAmzDate).append("\n");

		stringToSign.append(this.currentDate).append("/").append(this.regionName).append("/").append(this.serviceName)
				.append("/").append("aws4_request").append("\n");
		stringToSign.append(generateHex(canonicalURL));
		return stringToSign.toString();

	}

	/**
	 * This function calculates signature
	 * 
	 * @param strToSign
	 * @return
	 * @throws BinaryDataException 
	 */
	private String calculateSignature(String strToSign) throws BinaryDataException {
		try {
			return bytesToHex(
					BaseHMACGenerator.HmacSHA256(strToSign, getSignatureKey(this.secretAccessKey, this.currentDate,
							this.regionName, this.serviceName), "HmacSHA256"));
		} catch (Exception e) {
			BinaryLogger.logError("[S3HMACGenerator calculateSignature] caught exception while calculating signature"	+ e.getMessage());
			throw new BinaryDataException(5010, "Error in Applying HmacSHA-256 Algorithm on data",	e, "S3HMACGenerator");
		} 
	}

	/**
	 * Returns the AWS headers
	 * @param operation
	 * @return
	 * @throws BinaryDataException 
	 */
	private TreeMap<String, String> getAwsHeaders(OperationType operation) throws BinaryDataException {
		TreeMap<String, String> awsHeaders = new TreeMap<String, String>();
		awsHeaders.put("host", this.hostName);
		awsHeaders.put("x-amz-content-sha256", generateHex(this.payload == null ? "" : this.payload));
		awsHeaders.put("x-amz-date", this.xAmzDate);
		if (operation.equals(OperationType.UPLOAD)) {
			awsHeaders.put("content-type", "binary/octet-stream");
		}
		return awsHeaders;
	}

	/**
	 * Generates the hex value of the content
	 * 
	 * @param payload
	 * @return
	 * @throws BinaryDataException 
	 */
	private String generateHex(Object payload) throws BinaryDataException {
		String strHex = null;
		MessageDigest messageDigest;
		if (payload instanceof byte[]) {
			try {
				messageDigest = MessageDigest.getInstance("SHA-256");
				messageDigest.update((byte[]) payload);
				byte[] digest = messageDigest.digest();
				strHex = String.format("%064x", new BigInteger(1, digest));
			} catch (java.security.NoSuchAlgorithmException nsaException) {
				BinaryLogger.logError("[S3HMACGenerator generateHex] caught exception while generating hash value of data"	+ nsaException.getMessage());
				throw new BinaryDataException(5008, "No Such Algorithm Found", nsaException, "S3HMACGenerator");
			}
		} else if (payload instanceof String) {
			try {
				messageDigest = MessageDigest.getInstance("SHA-256");
				messageDigest.update(((String) payload).getBytes("UTF-8"));
				byte[] digest = messageDigest.digest();
				strHex = String.format("%064x", new BigInteger(1, digest));
			} catch (java.security.NoSuchAlgorithmException nsaException) {
				BinaryLogger.logError("[S3HMACGenerator generateHex] caught exception while generating hash value of data" + nsaException.getMessage());
				throw new BinaryDataException(5008, "No Such Algorithm Found", nsaException, "S3HMACGenerator");
			} catch (UnsupportedEncodingException ueException) {
				BinaryLogger.logError("[S3HMACGenerator generateHex] caught exception while encoding data" + ueException.getMessage());
				throw new BinaryDataException(5008, "Unsupported Encoding",	ueException, "S3HMACGenerator");
			}
		}
		return strHex;
	}

	/**
	 * Method to get the signature key
	 * 
	 * @param key
	 * @param dateStamp
	 * @param regionName
	 * @param serviceName
	 * @return signature
	 * @throws BinaryDataException 
	 */
	private byte[] getSignatureKey(String key, String dateStamp, String regionName, String serviceName) throws BinaryDataException {
		byte[] signature = null;
		try {
			byte[] kDate = BaseHMACGenerator.HmacSHA256(dateStamp,
					("AWS4" + key).getBytes("UTF-8"), "HmacSHA256");
			byte[] kRegion = BaseHMACGenerator.HmacSHA256(regionName, kDate, "HmacSHA256");
			byte[] kService = BaseHMACGenerator.HmacSHA256(serviceName, kRegion, "HmacSHA256");
			signature = BaseHMACGenerator.HmacSHA256("aws4_request", kService, "HmacSHA256");
		} catch (UnsupportedEncodingException ueException) {
			BinaryLogger.logError("[S3HMACGenerator getSignatureKey] caught exception while encoding data" + ueException.getMessage());
			throw new BinaryDataException(5007, "Unsupported Encoding",	ueException, "S3HMACGenerator");
		}
		return signature;
	}

	/**
	 * Generates the authorization header for s3 API
	 * 
	 * @return authorization string
	 * @throws BinaryDataException 
	 */
	private String getAuthorizationHeader() throws BinaryDataException {
		StringBuilder authorization = new StringBuilder();
		String canonicalRequest = prepareCanonicalRequest();
		String stringToSign = prepareStringToSign(canonicalRequest);
		String signature = calculateSignature(stringToSign);
		authorization = new StringBuilder(buildAuthorizationString(signature));
		return authorization.toString();
	}
	
	/**
	 * Builds authorization string
	 * 
	 * @param signature
	 * @return
	 */
	private String buildAuthorizationString(String signature){
		StringBuilder authorizationString = new StringBuilder();
		
		authorizationString.append("AWS4-HMAC-SHA256")
		.append(" ")
		.append("Credential")
		.append("=")
		.append(this.accessKeyID)
		.append("/")
		.append(this.currentDate)
		.append("/")
		.append(this.regionName)
		.append("/")
		.append(this.serviceName)
		.append("/")
		.append("aws4_request")
		.append(",")
		.append("SignedHeaders")
		.append("=")
		.append(this.strSignedHeader)
		.append(",")
		.append("Signature")
		.append("=")
		.append(signature);
		
		return authorizationString.toString();
	}

	/**
	 * Converts Byte Array to hex string
	 * 
	 * @param bytes
	 * @return hex string
	 */
	private String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    int v;
	    for ( int j = 0; j < bytes.length; j++ ) {
	        v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars).toLowerCase();
	}

	/**
	 * Returns the current TimeStamp of the device.
	 * 
	 * @return TimeStamp
	 */
	private String getTimeStamp() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date());
	}

	/**
	 * Returns the current Date
	 * 
	 * @return Date
	 */
	private String getDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date());
	}

	/*
	 * (non-Javadoc)
	 * @see com.wellato.binarydatamanager.util.AbstractTokenUtils#getRequestHeaders()
	 */
	@Override
	public HashMap<String, String> getRequestHeaders() throws BinaryDataException {
		HashMap<String, String> requestHeaders = new HashMap<String, String>();
		requestHeaders.put("Host", this.hostName);
		requestHeaders.put("X-Amz-Date", this.xAmzDate);
		requestHeaders.put("Authorization", getAuthorizationHeader());
		requestHeaders.put("X-Amz-Content-Sha256", generateHex(this.payload));
		if (operation.equals(OperationType.UPLOAD)) {
			requestHeaders.put("Content-Type", "binary/octet-stream");
		}
		return requestHeaders;
	}
}
