/*
 * Stores the four script callbacks in static fields: DownloadUtil.binaryThreadInit sets them and
 * PollingMaster reads the prepareJobs and getJobs ones.
 */
package com.wellato.binary.utility;

import com.solvavo.vm.Function;

public class RegisteredCallbackUtility {

	private static  RegisteredCallbackUtility instance=null;
	/**
	 * Being static, each setter replaces the callback for every caller, and each getter returns
	 * null until its setter has run.
	 */
	static Function prepareJobs_;
	static Function getJobs_;
	static Function universalSucessCallback_;
	static Function universalErrorCallback_;
	private RegisteredCallbackUtility(){}

	/**
	 * Access to the callbacks goes through the static methods, so this instance is not needed for
	 * them.
	 */
	public static RegisteredCallbackUtility getInstance(){
		if (instance==null)
			instance=new RegisteredCallbackUtility();
		return instance;
	}
	
	public static void setPrepareJobsCallbackHandler(final Function prepareJobs_) {
		
	RegisteredCallbackUtility.prepareJobs_=prepareJobs_;
		
		
	}
	
	public static Function getGetJobsCallBackHandler() {
		return getJobs_;
			
		}
	public static void setGetJobsCallBackHandler(final Function getJobs_) {
		RegisteredCallbackUtility.getJobs_=getJobs_;
		}
	
	public static void setUniversalSucessCallbackHandler(final Function universalSucessCallback_) {
		RegisteredCallbackUtility.universalSucessCallback_=universalSucessCallback_;
		}
	
	public static void setUniversalErrorCallbackHandler(final Function universalErrorCallback_) {
		RegisteredCallbackUtility.universalErrorCallback_=universalErrorCallback_;
		}
	
	
	public static Function getPrepareJobsCallbackHandler() {
		return prepareJobs_;
		
	}

	public static Function getUniversalSucessCallbackHandler() {
		return universalSucessCallback_;
	}

	public static Function getUniversalErrorCallbackHandler() {
		return universalErrorCallback_;
	}


}
