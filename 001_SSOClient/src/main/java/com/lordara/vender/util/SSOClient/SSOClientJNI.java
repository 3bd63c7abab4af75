/*
 * Exposes native methods from the SSOClientforJava library to Java callers: the library loads once
 * at class initialization, and each public method creates a new instance and returns its native
 * counterpart's result unchanged.
 */
package com.lordara.vender.util.SSOClient;

public class SSOClientJNI 
{    
	static 
	{
		System.out.println("loadLibrary");
		// If the library cannot be found, class initialization fails and none of the methods can
		// be used.
		System.loadLibrary("SSOClientforJava");
	}
	
	private native void print();
	
	private native int nativeIsLogin();
	
	private native String nativeGetLoginID();

	private native boolean nativeRequestLoginFrom(String strCSPath);
	
	private native String nativeGetAccount(String strCSID);
	
	public int IsLogin() {
		// The Java object keeps no fields, so the new instance adds no state of its own.
		SSOClientJNI nc = new SSOClientJNI();
		return nc.nativeIsLogin();
	}
	
	// get ID which is logged in
	public String GetLoginID() {
		SSOClientJNI nc = new SSOClientJNI();				
		return nc.nativeGetLoginID();
	}

	public boolean RequestLoginFrom(String strCSPath) {
		SSOClientJNI nc = new SSOClientJNI();				
		return nc.nativeRequestLoginFrom(strCSPath);
	}

	public String GetAccount(String strCSID) {
		SSOClientJNI nc = new SSOClientJNI();				
		return nc.nativeGetAccount(strCSID);
	}

	public void testPrint() {
		SSOClientJNI nc = new SSOClientJNI();		
		nc.print();					
	}
	
}
