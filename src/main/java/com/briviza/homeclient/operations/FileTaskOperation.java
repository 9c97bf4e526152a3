/*
 * Holds the data of one file task operation: the terminal unique id, the path the result file will
 * be written to, and a fallback path in the current user's home directory that has the same file
 * name. The constructor validates its inputs and then derives the fallback exactly once. After
 * that, setResultFilePath changes only the current path, and the default stays tied to the file
 * name given at construction. The bookkeeper stores one of these per terminal.
 */
package com.briviza.homeclient.operations;

import com.garvatix.systemcontrol.tracing.TraceLevel;
import com.garvatix.systemcontrol.utils.SysCtrlUtils;

import java.io.File;

/**
 * Helper class to store the file task operations data.
 */
public class FileTaskOperation {
    protected final String TRACE_IDENTIFIER = "FileTaskOperation";

    private String terminalUniqueId = null;
    private File resultFilePath = null;
    private File defaultResultFilePath = null;

    /**
     * The constructor, that sets the terminalUniqueId and the result file path.
     * 
     * @param terminalUniqueId              The terminal's unique id (Tei) that uses for this file task operation. It cannot be null or empty.
     * @param resultFilePath            The result file's path set by the user.
     * @throws IllegalArgumentException If the input parameter is null or empty.
     */
    public FileTaskOperation(String terminalUniqueId, File resultFilePath) throws IllegalArgumentException {
        // The null test on the id runs before isEmpty, so a null id reaches the exception instead
        // of failing on the method call. The path is only checked for null.
        if ((terminalUniqueId == null) || (resultFilePath == null) || (terminalUniqueId.isEmpty())) {
            SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.ERROR, "FileTaskOperation(): The input parameter cannot be null or empty. Throwing an exception to the upper level.");
            throw new IllegalArgumentException("The input parameter cannot be null or empty.");
        }
        this.terminalUniqueId = terminalUniqueId;
        this.resultFilePath = resultFilePath;
        // This call must come after resultFilePath is assigned, because it reads that path's file
        // name.
        buildDefaultResultFilePath();
    }

    /**
     * Builds the default result file's path. The path consists of two parts. The first part is the home directory path of the current user and the second part is the result filename (without previous path parts).
     */
    private void buildDefaultResultFilePath() {
        // getName drops all parent directories, so /data/out/result.xml gives result.xml.
        String resultFileName = resultFilePath.getName();
        File defaultDirectory = new File(System.getProperty("user.home"));
        // With user.home set to /home/u, the example above yields /home/u/result.xml.
        defaultResultFilePath = new File(defaultDirectory.toString() + File.separator + resultFileName);
    }

    /**
     * Returns the result file's (current) path, which where the result file's data will be saved at the and of the operation.
     * @return  The current path of the result file.
     */
    public File getResultFilePath() {
        return resultFilePath;
    }

    /**
     * Sets the new path where the result file's data will be saved at the end of the operation.
     * @param newResultFilePath The new path where the result file's data will be saved.
     */
    public void setResultFilePath(File newResultFilePath) {
        // The new path is not validated, and the default path is not recomputed from it.
        this.resultFilePath = newResultFilePath;
    }

    /**
     * Returns the result file's default path. The default path consists of two parts. The first part is the home directory path of the current user and the second part is the result filename (without previous path parts).
     * @return  The default path of the result file.
     */
    public File getDefaultResultFilePath() {
        return defaultResultFilePath;
    }

    @Override
    public String toString() {
        // The bookkeeper's debug trace uses this text when an operation starts.
        StringBuffer buffer = new StringBuffer();

        buffer.append("FileTaskOperation - values: ");
        buffer.append("terminalUniqueId: " + terminalUniqueId);
        buffer.append("; resultFilePath: " + resultFilePath);
        buffer.append("; defaultResultFilePath: " + defaultResultFilePath);
        return  buffer.toString();
    }
}
