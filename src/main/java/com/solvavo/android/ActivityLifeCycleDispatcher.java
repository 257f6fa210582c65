/*
 * Keeps a static set of lifecycle listeners and forwards each activity callback, with its
 * arguments, to every registered listener. The set is created on the first add; until then, or
 * while it is empty, every dispatch and every remove returns at once. Because it is a HashSet,
 * listeners are called in no fixed order.
 */
package com.solvavo.android;

import android.content.Intent;
import android.os.Bundle;

import com.solvavo.ffi.KonyActivityLifeCycleListener;

import java.util.HashSet;
import java.util.Set;

public final class ActivityLifeCycleDispatcher {
	/**
	 * A listener equal to one already present is not added twice, so it receives each callback
	 * once.
	 */
	private static Set<KonyActivityLifeCycleListener> listeners = null;
	
	public static void addActivityLifeCycleListener(KonyActivityLifeCycleListener konyActivityLifeCycleListener){
		if(listeners == null){
			listeners = new HashSet<KonyActivityLifeCycleListener>(); 
		}
		
		listeners.add(konyActivityLifeCycleListener);
	}
	
	public static void removeActivityLifeCycleListener(KonyActivityLifeCycleListener konyActivityLifeCycleListener){
		if(listeners == null || listeners.size() == 0){
			return;
		}
		
		listeners.remove(konyActivityLifeCycleListener);
	}
	
	public static void onCreate(Bundle savedInstanceState){
		if(listeners == null || listeners.size() == 0){
			return;
		}
		
		// Listeners must not add or remove listeners from inside a callback, because the HashSet
		// iterator fails fast and throws ConcurrentModificationException.
		for(KonyActivityLifeCycleListener listener:listeners){
			listener.onCreate(savedInstanceState);
		}
	}
	
	public static void onStart(){
		if(listeners == null || listeners.size() == 0){
			return;
		}
		
		for(KonyActivityLifeCycleListener listener:listeners){
			listener.onStart();
		}
	}
	
	public static void onRestart(){
		if(listeners == null || listeners.size() == 0){
			return;
		}
		
		for(KonyActivityLifeCycleListener listener:listeners){
			listener.onRestart();
		}
	}
	
	public static void onResume(){
		if(listeners == null || listeners.size() == 0){
			return;
		}
		
		for(KonyActivityLifeCycleListener listener:listeners){
			listener.onResume();
		}
	}
	
	public static void onPause(){
		if(listeners == null || listeners.size() == 0){
			return;
		}
		
		for(KonyActivityLifeCycleListener listener:listeners){
			listener.onPause();
		}
	}
	
	public static void onStop(){
		if(listeners == null || listeners.size() == 0){
			return;
		}
		
		for(KonyActivityLifeCycleListener listener:listeners){
			listener.onStop();
		}
	}
	
	public static void onDestroy(){
		if(listeners == null || listeners.size() == 0){
			return;
		}
		
		for(KonyActivityLifeCycleListener listener:listeners){
			listener.onDestroy();
		}
	}
	
	public static void onNewIntent(Intent intent){
		if(listeners == null || listeners.size() == 0){
			return;
		}
		
		for(KonyActivityLifeCycleListener listener:listeners){
			listener.onNewIntent(intent);
		}
		
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		if(listeners == null || listeners.size() == 0){
			return;
		}
		
		for(KonyActivityLifeCycleListener listener:listeners){
			// The request code, result code and Intent pass through unchanged to each listener.
			listener.onActivityResult(requestCode, resultCode, data);					
		}		
	}
}
