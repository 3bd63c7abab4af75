package com.lordara.vender.util.SSOClient;

public class SSOClientJNI 
{    
	static 
	{
		System.out.println("loadLibrary");
		// Runs once, on first use of the class; if the library is missing, UnsatisfiedLinkError is
		// thrown and no method here works.
		System.loadLibrary("SSOClientforJava");
	}
	
	private native void print();
	
	private native int nativeIsLogin();
	
	private native String nativeGetLoginID();

	private native boolean nativeRequestLoginFrom(String strCSPath);
	
	private native String nativeGetAccount(String strCSID);
	
	public int IsLogin() {
		// Each public method calls its native method on a fresh instance, not on this.
		SSOClientJNI nc = new SSOClientJNI();
		int nResult = nc.nativeIsLogin();
		return nResult;
	}
	
	// get ID which is logged in
	public String GetLoginID() {
		SSOClientJNI nc = new SSOClientJNI();				
		String strResult = nc.nativeGetLoginID();					
		return strResult;
	}

	public boolean RequestLoginFrom(String strCSPath) {
		SSOClientJNI nc = new SSOClientJNI();				
		boolean bResult = nc.nativeRequestLoginFrom(strCSPath);					
		return bResult;
	}

	public String GetAccount(String strCSID) {
		SSOClientJNI nc = new SSOClientJNI();				
		String strResult = nc.nativeGetAccount(strCSID);					
		return strResult;
	}

	public void testPrint() {
		SSOClientJNI nc = new SSOClientJNI();		
		nc.print();					
	}
	
}
