/*
 * Reads a whole file as text in the platform's default charset and returns it as one string.
 * toString opens the file through openInputStream, which rejects missing, directory and unreadable
 * paths, then copies characters into a StringBuilderWriter in 4096-character chunks. It closes any
 * opened stream through closeQuietly, and any failure is logged rather than thrown.
 */
package com.wellato.binary.utility;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.io.output.StringBuilderWriter;

/**
 * Reads a whole file into a string through a writer local to each call, so concurrent calls to
 * toString keep their output separate.
 */
public class BlobFileUtils {

private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
private static final int EOF = -1;
private static StringBuilderWriter writer;

public  static String toString(String filePathFinal)
		 {
	 BinaryLogger.logInfo("Parsing the file using java utils");
	   	File file = new File(filePathFinal);
	   	 StringBuilderWriter writer = new StringBuilderWriter();
	   	 FileInputStream in = null;
	    try {
	        in = openInputStream(file);
	        InputStreamReader inputStreamReaderFinal = new InputStreamReader(in);
	        char[] dataFinal = new char[DEFAULT_BUFFER_SIZE];
	        int n = 0;
	        // read gives up to 4096 characters per call and -1 at the end, so only the first n are
	        // written; a 10000-character file arrives as 4096, 4096 and 1808.
	        while (EOF != (n = inputStreamReaderFinal.read(dataFinal))) {
	        	
	        	writer.write(dataFinal, 0, n);
	        	
	        
	        }
	        
	    } catch (Exception e) {
	    	BinaryLogger.logError("Got exception while converting file to string" + e.toString());
	    	
	    	e.printStackTrace();
	      
	    }
	    finally {
	        closeQuietly(in);
	    }

	    // After a failure this returns whatever was read before it, which is an empty string when
	    // the file could not be opened.
	    return writer.toString();
}

public static FileInputStream openInputStream(File file) throws IOException {
    if (file.exists()) {
        if (file.isDirectory()) {
            throw new IOException("File '" + file + "' exists but is a directory");
        }
        if (file.canRead() == false) {
            throw new IOException("File '" + file + "' cannot be read");
        }
    } else {
        throw new FileNotFoundException("File '" + file + "' does not exist");
    }
    return new FileInputStream(file);
}

public static void closeQuietly(Closeable closeable) {
    try {
        if (closeable != null) {
            closeable.close();
        }
    } catch (IOException ioe) {
      
    }
}
	
}
