package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.misc.Chunk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class will have helper methods for handling file
 */
public class FileHandler {
    private String filePath;
    private Chunk dataChunk;
    
    public FileHandler(String filePath) {
        this.filePath = filePath;
    }
    
    public void setDataToBeWritten(Chunk dataChunk) {
        this.dataChunk = dataChunk;
    }
    
    /**
     * Writes the pre set data buffer to the file at the given file path
     * 
     * @throws IOException
     * @throws NullPointerException
     */
    public void writeToTheFile() throws IOException, NullPointerException{
        FileOutputStream outputStream = null;
        File file = null;
        
        if(dataChunk == null || dataChunk.getChunkBuffer().length == 0){
            throw new NullPointerException("Cannot write empty or null chunk into the file.");
        }
        
        BinaryLogger.logDebug("Writing data chunk to the file " + filePath);
        
        file = new File(filePath);
        
        if(!file.exists()){
            BinaryLogger.logDebug("File doesn't exist at the given filePath. Creating one " + filePath);
            file.createNewFile();
        }
        
        file.setReadable(true);
        file.setWritable(true);
        
        if(dataChunk.getOffset() == 0){
            outputStream = new FileOutputStream(file,false);
        }else{
            outputStream = new FileOutputStream(file,true);
        }
        
        try {
            outputStream.write(dataChunk.getChunkBuffer());
            outputStream.flush();
        } finally {
            outputStream.close();
        }

        BinaryLogger.logDebug("Amount of data written to the file -> " + dataChunk.getChunkBuffer().length);
    }
    
    /**
     * this method is used to delete the file if at the specified path
     * @throws IOException 
     */
    public void deleteFile() throws IOException{
        File fileTobeDeleted = new File(this.filePath);
        boolean deleted = true;
        if(fileTobeDeleted.exists()){
            BinaryLogger.logDebug("[FileHandler deleteFile] - Deleting file at " + this.filePath);
            deleted = fileTobeDeleted.delete();
        }
        BinaryLogger.logDebug("[FileHandler deleteFile] - Delete result is "+deleted);
    }
    
    /**
     * This method will return the current size of the file in bytes at the given file path
     * @return long value of the file size in bytes
     */
    public long getFileSize(){
        long fileSize = 0;
        if(filePath == null){
            return fileSize;
        }
        File file = new File(filePath);
        if (file.isDirectory()){
            fileSize = -1;
        } else{
            fileSize = file.length();
        }
        return fileSize;
    }
}
