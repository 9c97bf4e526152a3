/*
 * JNA binding for the native library named HomeClientSec. Native.synchronizedLibrary wraps it so
 * that only one thread calls into the library at a time.
 */
package com.briviza.homeclient.security;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public interface HomeClientSecNative extends Library { 
    /**
     * Loaded when the interface is first used; every call in HomeClientSec goes through this
     * shared instance.
     */
    public static HomeClientSecNative INSTANCE = (HomeClientSecNative) Native.synchronizedLibrary (
            Native.loadLibrary("HomeClientSec", HomeClientSecNative.class));

    /**
     * DLLFunc1 and DLLFunc2 share one shape: input arrays with explicit lengths, plus a pointer
     * and length that the native side fills and that the caller later passes to DLLFunc3.
     */
    public int DLLFunc1(byte[] key, byte[] data, int data_len,
            int key_len, PointerByReference out_data,
            IntByReference out_len);
    public int DLLFunc2(byte[] key, byte[] data, int data_len,
            int key_len, PointerByReference out_data,
            IntByReference out_len);
    
    //free memory
    public int DLLFunc3(PointerByReference out_data,
            IntByReference out_len);
    
    public int DLLFunc4(PointerByReference out_data, IntByReference out_len);
    public int DLLFunc5(byte[] config_data, int config_len);
    
    public int InitializeSec(byte[] in_data, int in_len, WString path);
    public int UninitializeSec();
 }
