/*
 * Encrypts and decrypts the fields of task files, task result files and terminal basic info
 * containers, and stores or loads a serialized configuration, all through the native library bound
 * in HomeClientSecNative. Each object's key is the bytes of its TEI string, so one object's fields
 * are all processed with the same key. encryptData and decryptData hold the shared native call
 * pattern: the native side fills an output pointer and length, the bytes are copied into a Java
 * array, and the same references are then passed to DLLFunc3. initializeSecurity must run before
 * any other public method, because initSec, which every operation calls first, reads the base path
 * and session key it stores.
 */
package com.briviza.homeclient.security;

import com.briviza.base.OperationContainer;
import com.briviza.base.TaskOperationFile;
import com.briviza.base.TaskOperationResultFile;
import com.briviza.base.TerminalBasicInfoContainer;
import com.garvatix.data.infomodel.itsimanagement.SecurityFileInfo;
import com.garvatix.pmr.security.NativeExcHandler;
import com.garvatix.pmr.security.SecurityOperationException;
import com.garvatix.pmr.security.SecurityProblem;
import com.garvatix.systemcontrol.configuration.ConfigurationException;
import com.garvatix.systemcontrol.configuration.FileConfiguration;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.tracing.TraceLevel;
import com.garvatix.systemcontrol.utils.SysCtrlUtils;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * The public methods only decide which fields are processed and in which order; the work per field
 * is done by encryptData or decryptData.
 */
public class HomeClientSec implements HomeClientSecIf{
    private static final String DB_FOLDER_NAME = "db";
    /**
     * Read once at the start of each operation as the compression choice; because it is false,
     * compressData and decompressData are not reached. Encryption and decryption must see the same
     * value, since compressed plaintext is only restored by decompressing after decryption.
     */
    private static boolean TS_USE_COMPRESSION = false;
    /**
     * Set only by initializeSecurity; until then initSec dereferences null and throws
     * NullPointerException.
     */
    private Path securityBasePath;
    /**
     * The whole array and its length are handed to InitializeSec on every initSec call.
     */
    private byte[] sessionKey;
    
    /**
     * Fields are handled in a fixed order: basic info, each operation request, terminal
     * configuration, plugin configuration, then each file's name and content. A null field stays
     * null because encryptData returns null for null data, but getFiles() itself must return a
     * list.
     */
    public void encryptTaskFile(TaskOperationFile taskFile) throws SecurityOperationException
    {
    	initSec();

        boolean use_compression;
        byte[] tei;
        byte[] fileName;
        byte[] fileContent;
        byte[] encryptedFileName;
        byte [] encryptedContent;

        
        // String.getBytes() uses the platform default charset, so decryption must run with the
        // same charset to rebuild an identical key.
        tei = taskFile.getTei().getBytes();
        use_compression = TS_USE_COMPRESSION;

        //terminalBasicInfo
        taskFile.setTerminalBasicInfo(encryptData(tei, taskFile.getTerminalBasicInfo(), use_compression));
   
        //terminalOperations
        List<OperationContainer> terminalOperations = taskFile.getTerminalOperations();
        if (terminalOperations != null) {
            for (OperationContainer terminalOperation: terminalOperations) {
            	terminalOperation.setRequest(encryptData(tei, terminalOperation.getRequest(), use_compression));
            }
        }
        
        //terminalConfiguration
        taskFile.setTerminalConfiguration(encryptData(tei, taskFile.getTerminalConfiguration(), use_compression));

        //pluginConfiguration
        taskFile.setPluginConfiguration(encryptData(tei, taskFile.getPluginConfiguration(),use_compression));

        //filename
        for (SecurityFileInfo file: taskFile.getFiles()) {
            // File names and contents are never compressed, whatever the static flag says.
            use_compression = false; 
            fileName = file.getFilename().getBytes();
            encryptedFileName = encryptData(tei,fileName,use_compression);

            // The encrypted name is arbitrary bytes, so it is Base64-encoded before it is stored
            // as a String; decryptTaskFile decodes it before decrypting. File content stays raw
            // bytes.
            String encodedFileName = new String(Base64.encodeBase64(encryptedFileName));
            file.setFilename(encodedFileName);

            //filecontent
            fileContent = file.getFileContent();
            encryptedContent = encryptData(tei,fileContent,use_compression);

            file.setFileContent(encryptedContent);
        }
    }

    
    /**
     * Builds a new list of encrypted events and replaces the old one, so a null event list comes
     * back as an empty list, while a null entry stays null inside it.
     */
    public void encryptTaskOperationResultFile(TaskOperationResultFile taskResultFile) throws SecurityOperationException
    {
    	initSec();

        boolean use_compression;
        byte[] tei;
        
        tei = taskResultFile.getTei().getBytes(); 
        use_compression = TS_USE_COMPRESSION;  

        List<byte[]> terminalEventList = new ArrayList<byte[]>();
        List<byte[]> terminalEvents = taskResultFile.getTerminalEvents();
        if (terminalEvents != null) {
            for (byte[] terminalEvent: terminalEvents) {
                terminalEventList.add(encryptData(tei,terminalEvent,use_compression));
            }
        }
        
        taskResultFile.setTerminalEvents(terminalEventList);
    }
    

    /**
     * Only the basic info field is encrypted, with the container's own TEI as key.
     */
    public void encryptTerminalBasicInfoContainer(TerminalBasicInfoContainer tbiCont) throws SecurityOperationException{
    	initSec();

        byte[] tei;
        boolean use_compression;

        use_compression = TS_USE_COMPRESSION;
        tei = tbiCont.getTei().getBytes();
        
        tbiCont.setTerminalBasicInfo(encryptData(tei,tbiCont.getTerminalBasicInfo(),use_compression));

    }
    
    /**
     * Mirrors encryptTaskFile field for field, so it only succeeds on objects encrypted with the
     * same TEI and compression setting.
     */
    public void decryptTaskFile(TaskOperationFile taskFile) throws SecurityOperationException
    {
    	initSec();

        boolean use_compression;
        byte[] tei;
        
        tei = taskFile.getTei().getBytes();  
        use_compression = TS_USE_COMPRESSION;  
        
        taskFile.setTerminalBasicInfo(decryptData(tei, taskFile.getTerminalBasicInfo(), use_compression));
        
        //terminalOperations
        List<OperationContainer> terminalOperations = taskFile.getTerminalOperations();
        if (terminalOperations != null) {
            for (OperationContainer terminalOperation: terminalOperations) {
            	terminalOperation.setRequest(decryptData(tei, terminalOperation.getRequest(), use_compression));
            }
        }

        //terminalConfiguration
        taskFile.setTerminalConfiguration(decryptData(tei, taskFile.getTerminalConfiguration(), use_compression));
        
        //pluginConfiguration
        taskFile.setPluginConfiguration(decryptData(tei, taskFile.getPluginConfiguration(),use_compression));

        //filename
        for (SecurityFileInfo file: taskFile.getFiles()) {
            use_compression = false; 
            // Reverses the Base64 step of encryptTaskFile: decode to the ciphertext bytes,
            // decrypt, then build a String with the default charset.
            byte[] taskFileName = decryptData(tei, Base64.decodeBase64(file.getFilename().getBytes()),use_compression);

            file.setFilename(new String(taskFileName));

            //filecontent
            file.setFileContent(decryptData(tei, file.getFileContent(),use_compression));
        }
    }

    
    /**
     * As with encryption, the result replaces the old list, so a null event list becomes an empty
     * list.
     */
    public void decryptTaskOperationResultFile(TaskOperationResultFile taskResultFile) throws SecurityOperationException
    {
    	initSec();

        boolean use_compression;
        byte[] tei;

        tei = taskResultFile.getTei().getBytes(); 
        use_compression = TS_USE_COMPRESSION;  
        
        List<byte[]> terminalEventsList = new ArrayList<byte[]>();
        List<byte[]> terminalEvents = taskResultFile.getTerminalEvents();
        if (terminalEvents != null) {
            for (byte[] terminalEvent: terminalEvents) {
                terminalEventsList.add(decryptData(tei, terminalEvent,use_compression));
            }
        }
        taskResultFile.setTerminalEvents(terminalEventsList);
    }
    

    /**
     * Counterpart of encryptTerminalBasicInfoContainer, using the same TEI-derived key.
     */
    public void decryptTerminalBasicInfoContainer(TerminalBasicInfoContainer tbiCont) throws SecurityOperationException{
    	initSec();

        byte[] tei;
        boolean use_compression;

        use_compression = TS_USE_COMPRESSION;
        tei = tbiCont.getTei().getBytes();
        
        tbiCont.setTerminalBasicInfo(decryptData(tei,tbiCont.getTerminalBasicInfo(), use_compression));
    }    

    
    /**
     * Both fields must be stored before initSec runs, because initSec reads them to initialize the
     * native side right away.
     */
    @Override
    public void initializeSecurity(byte[] sessionKey, Path securityBasePath) throws SecurityOperationException {
        this.securityBasePath = securityBasePath;
        this.sessionKey = sessionKey;
        this.initSec();
    }

    
    @Override
    public void setSecureConfigurationItem(String key, Object value) throws SecurityOperationException {
        
    }

    
    @Override
    public Object getSecureConfigurationItem(String key) throws SecurityOperationException {
        return null;
    }

    
    /**
     * Serializes the configuration into memory and hands the bytes and their count to DLLFunc5. An
     * UnsatisfiedLinkError goes to NativeExcHandler.checkProblem, any other exception becomes
     * SEC_DLL_NA, and the return code is traced and then checked by checkSecResult.
     */
    @Override
    public void setSecureConfiguration(FileConfiguration configuration) throws SecurityOperationException {
        this.initSec();
        
        int retval = 0;
        
        try{
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            configuration.writeToStream(bos);
            byte[] configBytes = bos.toByteArray();
            
            retval = HomeClientSecNative.INSTANCE.DLLFunc5(configBytes, configBytes.length);
        } 
        catch(UnsatisfiedLinkError e) {
            NativeExcHandler.checkProblem(e);
        }
        catch (Exception e) {
            throw new SecurityOperationException(SecurityProblem.SEC_DLL_NA, e.getMessage());
        }
        
        SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.INFO, "HomeClientSec::setSecureConfiguration retval=%d", retval);
        NativeExcHandler.checkSecResult(retval);
    }

    
    /**
     * DLLFunc4 fills a native buffer and its length; the bytes are copied and parsed into a new
     * FileConfiguration, and only then are the references passed to DLLFunc3. A parse failure is
     * traced and reported as SEC_FILE_NA.
     */
    @Override
    public FileConfiguration getSecureConfiguration() throws SecurityOperationException {
        this.initSec();
        
        int retval = 0;
        PointerByReference outData = new PointerByReference();
        IntByReference len = new IntByReference();
        
        try{
            retval = HomeClientSecNative.INSTANCE.DLLFunc4(outData,len);
        } 
        catch(UnsatisfiedLinkError e) {
            NativeExcHandler.checkProblem(e);
        }
        catch (Exception e) {
            throw new SecurityOperationException(SecurityProblem.SEC_DLL_NA, e.getMessage());
        }
        
        SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.INFO, "HomeClientSec::getSecureConfiguration retval=%d", retval);
        NativeExcHandler.checkSecResult(retval);
        
        int dataLen = len.getValue();
        Pointer dataBlockPc = outData.getValue();
        // Copies dataLen bytes into the Java heap; this has to happen before DLLFunc3 is called on
        // the same references.
        byte[] outBytes = dataBlockPc.getByteArray(0, dataLen);
        
        FileConfiguration configuration = new FileConfiguration();
        try {
            configuration.readFromStream(new ByteArrayInputStream(outBytes));
        } catch (ConfigurationException e) {
            SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.ERROR, "error in configuration.readFromStream : " + e.getMessage());
            throw new SecurityOperationException(SecurityProblem.SEC_FILE_NA, "");
        }
        
        try{
            retval = HomeClientSecNative.INSTANCE.DLLFunc3(outData,len);
        }
        catch(UnsatisfiedLinkError e) {
            NativeExcHandler.checkProblem(e);
        }
        catch (Exception e) {
            throw new SecurityOperationException(SecurityProblem.SEC_DLL_NA, e.getMessage());
        }
        
        return configuration;
    }
    
    
    /**
     * Runs at the start of every public method and again inside each encryptData and decryptData
     * call that gets non-null data, so the native library is initialized many times per object
     * with the same key and path.
     */
    private void initSec() throws SecurityOperationException{
        SystemControl.getTrace().write(TRACE_IDENTIFIER, TraceLevel.INFO, "HomeClientSec::initialize");
        
        // Appends the fixed folder name to the absolute base path; for example a base of C:\sec
        // becomes C:\sec\db.
        String dbPath = Paths.get(securityBasePath.toAbsolutePath().toString(),DB_FOLDER_NAME).toString();
        // Adds a trailing backslash (C:\sec\db\ in the example), and WString hands the path to
        // native code as a wide-character string.
        WString path = new WString(dbPath + "\\");
        
        try{
            HomeClientSecNative.INSTANCE.InitializeSec(this.sessionKey, this.sessionKey.length, path);
        } 
        catch(UnsatisfiedLinkError e) {
            NativeExcHandler.checkProblem(e);
        }
        catch(Exception e) {
            throw new SecurityOperationException(SecurityProblem.SEC_DLL_NA, e.getMessage());
        }
    }
    
    
    /**
     * Produces zlib-format output. close() finishes the deflater and writes the remaining data, so
     * baos is read only after the finally block.
     */
    private byte[] compressData(byte[] data) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStream out = new DeflaterOutputStream(baos);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return baos.toByteArray();
    }
    
    
    /**
     * Inflates zlib data produced by compressData, copying it in 8192-byte chunks until read
     * returns no more bytes.
     */
    private byte[] decompressData(byte[] data) throws IOException {
        InputStream in = new InflaterInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
    
        try {
            byte[] buffer = new byte[8192];
            int len;
            while((len = in.read(buffer))>0){
                baos.write(buffer, 0, len);
            }
            
            return baos.toByteArray();
        } finally {
            in.close();
            baos.close();
        }
    }
    
    
    /**
     * Null data returns null before any native call, and a null key is rejected with
     * SEC_ENC_ERROR. When compression is on, the plaintext is deflated first and then encrypted,
     * so decryptData must decrypt and then inflate.
     */
    private byte[] encryptData(byte[] key, byte[] data, boolean use_compression) throws SecurityOperationException{
        if (data == null) {
            return null;
        }
        
        this.initSec();
        
        int retval = 0; 
        
        // if we have no "key" for encryption we may not continue
        if (key == null) {
            throw new SecurityOperationException(SecurityProblem.SEC_ENC_ERROR, "Key is null");
        }
        
        if(use_compression) {
            try {
                data = compressData(data);
            } catch (IOException e1) {
                throw new SecurityOperationException(SecurityProblem.SEC_ENC_ERROR, "Compress error");
            }
        }
        
        // ready to encrypt
        PointerByReference outData = new PointerByReference();
        IntByReference len = new IntByReference();
        
        try{
            // Argument order follows the native signature: key, data, data length, key length,
            // then the two output references.
            retval = HomeClientSecNative.INSTANCE.DLLFunc1(key,data, data.length, key.length,outData,len);
        } 
        catch(UnsatisfiedLinkError e) {
            NativeExcHandler.checkProblem(e);
        }
        catch (Exception e) {
            throw new SecurityOperationException(SecurityProblem.SEC_DLL_NA, e.getMessage());
        }
        
        SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.INFO, "HomeClientSec::encryptData retval=%d", retval);
        NativeExcHandler.checkSecResult(retval);   
        
        // get the result from the "container"
        int dataLen = len.getValue();
        Pointer dataBlockPc = outData.getValue();
        // The copy is taken before DLLFunc3 runs, so the returned array stays valid after the
        // native buffer is handed back.
        byte[] outBytes = dataBlockPc.getByteArray(0, dataLen);
        
        try{
            // DLLFunc3 receives the same pointer and length references that DLLFunc1 filled.
            retval = HomeClientSecNative.INSTANCE.DLLFunc3(outData,len);
        } 
        catch(UnsatisfiedLinkError e) {
            NativeExcHandler.checkProblem(e);
        }
        catch(Exception e) {
            throw new SecurityOperationException(SecurityProblem.SEC_DLL_NA, e.getMessage());
        }
        
        SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.INFO, "HomeClientSec::encryptData retval=%d", retval);
        NativeExcHandler.checkSecResult(retval);
        
        return outBytes;
    }
    
    
    /**
     * Same checks as encryptData, but decryption goes through DLLFunc2, and decompression, when
     * enabled, comes after the native call.
     */
    private byte[] decryptData(byte[] key, byte[] data, boolean use_compression) throws SecurityOperationException{
        if (data == null) {
            return null;
        }
        
        this.initSec();
        
        int retval = 0;
        
        // if we have no "key" for decryption we may not continue
        if (key == null) {
            throw new SecurityOperationException(SecurityProblem.SEC_ENC_ERROR, "Key is null");
        }
        
        // ready to decrypt
        PointerByReference outData = new PointerByReference();
        IntByReference len = new IntByReference();
        
        try{
            retval = HomeClientSecNative.INSTANCE.DLLFunc2(key,data, data.length, key.length,outData,len);
        } 
        catch(UnsatisfiedLinkError e) {
            NativeExcHandler.checkProblem(e);
        }
        catch (Exception e) {
            throw new SecurityOperationException(SecurityProblem.SEC_DLL_NA, e.getMessage());
        }
        
        SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.INFO, "HomeClientSec::encryptData retval=%d", retval);
        NativeExcHandler.checkSecResult(retval);   
        
        // get the result from the "container"
        int dataLen = len.getValue();
        Pointer dataBlockPc = outData.getValue();
        // As in encryptData, the bytes are copied before DLLFunc3 gets the same references.
        byte[] outBytes = dataBlockPc.getByteArray(0, dataLen);
        
        try{
            retval = HomeClientSecNative.INSTANCE.DLLFunc3(outData,len);
        } 
        catch(UnsatisfiedLinkError e) {
            NativeExcHandler.checkProblem(e);
        }
        catch(Exception e) {
            throw new SecurityOperationException(SecurityProblem.SEC_DLL_NA, e.getMessage());
        }
        
        SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.INFO, "HomeClientSec::encryptData retval=%d", retval);
        NativeExcHandler.checkSecResult(retval);
        
        // Decompression runs on the decrypted bytes, the reverse of the order in encryptData.
        if(use_compression) {
            try {
                outBytes = decompressData(outBytes);
            } catch (IOException e1) {
                throw new SecurityOperationException(SecurityProblem.SEC_ENC_ERROR, "Decompress error");
            }
        }
        
        return outBytes;
    }
    
    
	/**
	 * Source name used with every trace call in this class.
	 */
	public static final String TRACE_IDENTIFIER = "HomeClientSec";
}
