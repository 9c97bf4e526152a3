package com.briviza.base;

/**
 * Result codes returned in service responses.
 */
public interface ApiResponseCodes {
    /**
     * Operation successful
     */
    public static final int SUCCESS = 0;
	
    /**
     * Generic error.
     */
    public static final int GENERIC_ERROR = -1;
    		
    /**
     * Error in remote service.
     */
    public static final int REMOTE_SERVICE_ERROR = -2;
                
    /**
     * OPERA service error.
     */
    public static final int OPERA_SERVICE_ERROR = -3;
    
    /**
     * Terminal service error.
     */
    public static final int TERMINAL_SERVICE_ERROR = -4;	
    		
    /**
     * Internal server error.
     */
    public static final int INTERNAL_SERVER_ERROR = -5;                                
}
