/*
 * Reports the outcome of writing a file: where it was saved, whether the write succeeded, and,
 * optionally, an OperationError that describes a problem. The path and the flag are fixed at
 * construction, while the problem is attached later through its setter.
 */
package com.briviza.homeclient.operations;

import java.nio.file.Path;

/**
 * This is a helper class which contains a new path of a saved file (which could be different from its original path) and information about the operation result.
 */
public class FileWriteResult {

    /**
     * The only constructor always overwrites this initial value.
     */
    private boolean success = true;

    private Path destinationPath;

    /**
     * Stays null until setPossibleProblem is called.
     */
    private OperationError possibleProblem;

    /**
     * The constructor of FileWriteResult.
     * @param destinationPath   The path of the saved file.
     * @param success           The status of the operation.
     */
    public FileWriteResult(Path destinationPath, boolean success) {
        this.destinationPath = destinationPath;
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public Path getDestinationPath() {
        return destinationPath;
    }

    public OperationError getPossibleProblem() {
        return possibleProblem;
    }

    public void setPossibleProblem(OperationError possibleProblem) {
        this.possibleProblem = possibleProblem;
    }
}
