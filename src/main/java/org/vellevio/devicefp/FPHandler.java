/*
 * Collects the results of the start-up steps and scene events on the handler's thread. Codes 0 to
 * 6 each set their own init flag and merge any data they carry into the fingerprint info map or
 * service fields. Each then checks FPService.isInitDone(); when that reports true, SDK_READY goes
 * to the registered callback, or through FPService.postStatus when there is none. Sensor steps
 * post their code with no map on timeout or failure, so their flag is set without data. Code 10
 * forwards the scene event built by SceneStartTask.
 */
package org.vellevio.devicefp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import org.vellevio.devicefp.service.FPService;

public final class FPHandler extends Handler {
	
	public void handleMessage(Message msg) {
		try{
			
			switch(msg.what){
	        case 10:
	        	Bundle data = msg.getData();
	        	
	        	// Bundle getters return 0 or null for missing keys, so an absent value arrives
	        	// here as zero or null rather than failing.
	        	int localFlag = data.getInt("localFlag");
	        	String fpSerialNum = null;
		    	String locEnrstEcy = null;
		    	
	        	fpSerialNum = data.getString("fpSerlNum");
	        	locEnrstEcy = data.getString("locEnrstEcy");
	        	long sceneTs = data.getLong("sceTs");
	        	int scene = data.getInt("scene");
	        	String serNum1 = data.getString("serNum1");
	        	String serNum2 = data.getString("serNum2");
	        	String serNum3 = data.getString("serNum3");
	        	String applyId = data.getString("applyId");
	        	String version = data.getString("version");
	        	
	        	// The serial number is stored on the service before the scene event is dispatched
	        	// with the same value.
	        	FPService.setFpSerialNum(fpSerialNum);
	        	
	        	DebugLog.debug("event done!");
	        	
	            FPService.onSceneEvent(localFlag, fpSerialNum, locEnrstEcy, sceneTs, scene, serNum1, serNum2, serNum3, applyId, version);
	        	
	            break;
	            
	        case 0:
	        	
	        	// The flag is set before the Bundle is read, so it stays set even if a later line
	        	// throws into the outer catch.
	        	FPService.setInitFlag0(true);
	        	
	        	data = msg.getData();
	        	// Missing is_emu or is_root keys read as 0.
	        	FPService.setIsEmu(Integer.valueOf(data.getInt("is_emu")));
	        	FPService.setIsRoot(Integer.valueOf(data.getInt("is_root")));
	        	FPService.setSmartId(data.getString("id_smart"));
	        	FPService.setSessionId(data.getString("id_sessn"));
	        	
	        	
	        	DebugLog.debug("initFlag0 done!");
	        	
	        	// Every init case repeats this check, so SDK_READY is sent from any case that runs
	        	// while isInitDone() reports true.
	        	if(FPService.isInitDone()){
	        		if(FPService.getCallback() != null){
	        			FPService.notifyCallback(FPService.getCallback(), "SDK_READY");
	        		}else{
	        			FPService.postStatus("SDK_READY");
	        		}
	        	}
	        	
	        	break;
	        case 1:
	        	
	        	FPService.setInitFlag1(true);
	        	
	        	// The cast is unchecked; obj must be a Map of String to Object for the merge to
	        	// work.
	        	FPService.getFpInfoMap().putAll((Map<String,Object>)msg.obj);
	        	
	        	DebugLog.debug("initFlag1 done!");
	        	
	        	if(FPService.isInitDone()){
	        		if(FPService.getCallback() != null){
	        			FPService.notifyCallback(FPService.getCallback(), "SDK_READY");
	        		}else{
	        			FPService.postStatus("SDK_READY");
	        		}
	        	}
	        	
	        	break;
	        case 2:
	        	
	        	FPService.setInitFlag2(true);
	        	
	        	FPService.getFpInfoMap().putAll((Map<String,Object>)msg.obj);
	        	
	        	DebugLog.debug("initFlag2 done!");
	        	
	        	if(FPService.isInitDone()){
	        		if(FPService.getCallback() != null){
	        			FPService.notifyCallback(FPService.getCallback(), "SDK_READY");
	        		}else{
	        			FPService.postStatus("SDK_READY");
	        		}
	        	}
	        	
	        	break;
	        case 3:
	        	
	        	FPService.setInitFlag3(true);
	        	
	        	// A null map leaves the info map unchanged and only sets the flag.
	        	Map<String,Object> gravityMap = (Map<String,Object>)msg.obj;
	        	
	        	if( gravityMap != null){
	        		FPService.getFpInfoMap().putAll(gravityMap);
	        	}
	        	
	        	DebugLog.debug("initFlag3 done!");
	        	
	        	if(FPService.isInitDone()){
	        		if(FPService.getCallback() != null){
	        			FPService.notifyCallback(FPService.getCallback(), "SDK_READY");
	        		}else{
	        			FPService.postStatus("SDK_READY");
	        		}
	        	}
	        	
	        	break;
	        case 4:// flag4: location
	        	
	        	FPService.setInitFlag4(true);
	        	
	        	Map<String,Object> locationMap = (Map<String,Object>)msg.obj;
	        	
	        	// Location is merged only as a coordinate pair plus a flag. Current coordinates
	        	// that are both non-null and non-zero give locCollectFlag 1; failing that, the
	        	// lstLongitude/lstLatitude pair gives 0. For example, longitude 0.0 with
	        	// lstLongitude 10.0 and lstLatitude 20.0 yields those last values and flag 0. If
	        	// neither pair qualifies, an empty map is merged and nothing is added.
	        	Map<String,Object> locationInfo = new HashMap<String,Object>();

	        	if( locationMap != null ){
		        	// The values must be Double; any other type throws ClassCastException into the
		        	// outer catch after the flag is set.
		        	if( locationMap.get("longitude") != null && 
		        		locationMap.get("latitude") != null &&
		        		((Double)locationMap.get("longitude")).doubleValue()!=0 &&
		    			((Double)locationMap.get("latitude")).doubleValue()!=0 ){
		        		
		        		locationInfo.put("longitude", locationMap.get("longitude"));
		        		locationInfo.put("latitude", locationMap.get("latitude"));
		        		locationInfo.put("locCollectFlag", Integer.valueOf(1));
		        	}else if( locationMap.get("lstLongitude") != null && 
			        		locationMap.get("lstLatitude") != null &&
			        		((Double)locationMap.get("lstLongitude")).doubleValue()!=0 &&
			    			((Double)locationMap.get("lstLatitude")).doubleValue()!=0 ){
		        		
		        		locationInfo.put("longitude", locationMap.get("lstLongitude"));
		        		locationInfo.put("latitude", locationMap.get("lstLatitude"));
		        		locationInfo.put("locCollectFlag", Integer.valueOf(0));
		        	}
	        	}
	        	
	        	FPService.getFpInfoMap().putAll(locationInfo);
	        	
	        	DebugLog.debug("initFlag4 done!");
	        	
	        	if(FPService.isInitDone()){
	        		if(FPService.getCallback() != null){
	        			FPService.notifyCallback(FPService.getCallback(), "SDK_READY");
	        		}else{
	        			FPService.postStatus("SDK_READY");
	        		}
	        	}
	        	
	        	break;
	        case 5:// flag5: gyroscope
	        	
	        	FPService.setInitFlag5(true);
	        	
	        	// Null when GyroscopeTimeoutTask fired or registration failed; the flag is still
	        	// set, so start-up can complete without gyroscope values.
	        	Map<String,Object> gyroscopeMap = (Map<String,Object>)msg.obj;
	        	
	        	if( gyroscopeMap != null){
	        		FPService.getFpInfoMap().putAll(gyroscopeMap);
	        	}
	        	
	        	DebugLog.debug("initFlag5 done!");
	        	
	        	if(FPService.isInitDone()){
	        		if(FPService.getCallback() != null){
	        			FPService.notifyCallback(FPService.getCallback(), "SDK_READY");
	        		}else{
	        			FPService.postStatus("SDK_READY");
	        		}
	        	}
	        	
	        	break;
	        case 6:// flag6: accelerometer
	        	
	        	FPService.setInitFlag6(true);
	        	
	        	// Null when AccelerometerTimeoutTask fired or registration failed, in which case
	        	// only the flag is set.
	        	Map<String,Object> acceleroMap = (Map<String,Object>)msg.obj;
	        	
	        	if( acceleroMap != null){
	        		FPService.getFpInfoMap().putAll(acceleroMap);
	        	}
	        	
	        	DebugLog.debug("initFlag6 done!");
	        	
	        	if(FPService.isInitDone()){
	        		if(FPService.getCallback() != null){
	        			FPService.notifyCallback(FPService.getCallback(), "SDK_READY");
	        		}else{
	        			FPService.postStatus("SDK_READY");
	        		}
	        	}
	        	
	        	break;
			}
		}catch(Throwable e){
			DebugLog.errorWithThrowable("handleMessage() throwable",e);
		}
	}

}
