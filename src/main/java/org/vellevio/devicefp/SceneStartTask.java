/*
 * Builds the scene event for FPHandler: a pipe-joined serial number with its EncodeUtil.md5 check
 * value appended, and a locEnrst code chosen from the scene and the last login data in shared
 * preferences. Both go, with the ReportTask fields, into a Bundle posted as message code 10.
 * localFlag, sceneTs and scene are unboxed into the Bundle, so each must be set, or the task
 * throws and only logs.
 */
package org.vellevio.devicefp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import org.vellevio.devicefp.service.FPService;

public class SceneStartTask extends ReportTask {
	final FPService service;
	
	public SceneStartTask(FPService service){
		this.service = service;
	}
	
	@Override
	public void run() {
		try{
	    	String fpSerlNumRaw = (FPService.getSerialHead()+ "|"
	    		+ "1" + "|"
	    		+ sceneTs + "|"
	    		+ FPService.getSerialMiddle()+ "|"
	    		+ account + "|"
	    		+ FPService.getSerialTail());

	    	// The digest is over the raw string with every pipe removed, including any inside the
	    	// parts. For example, "H|1|100|M|a|T" is hashed as "H1100MaT" and sent as
	    	// "H|1|100|M|a|T|" followed by that digest.
	    	String fpSerlNumEcy = fpSerlNumRaw + "|" + EncodeUtil.md5(fpSerlNumRaw.replace("|", ""));
	    	
	    	String locEnrstRaw = null;
	    	
	    	// Scene 0 always gives code 2, without reading preferences.
	    	if(scene != null && scene.intValue() == 0){
	    		locEnrstRaw = "2";
	    	}else{
	    		SharedPreferences appInfoShared = service.getSharedPreferences("org.vellevio.devicefp", Context.MODE_PRIVATE);
	    		String LastUserName = appInfoShared.getString("LastUserName", null);
	    		Integer LastLoginResult = appInfoShared.getInt("LastLoginResult", -1);
	    		String LastSdkVersion = appInfoShared.getString("LastSdkVersion", null);
	    		
	    		// All three stored values are needed; if any is missing, or the result is still
	    		// the -1 default, the code is 3. Otherwise 5 means the stored user name equals the
	    		// digest of the current account plus a fixed suffix, and 4 means it does not.
	    		if( LastUserName != null && 
	    			LastLoginResult.intValue()!=-1 &&
	    			LastSdkVersion != null){
	    			
	    			if(LastUserName.equals(EncodeUtil.md5(account+"qwerty"))){
	    				locEnrstRaw = "5";
	    			}else{
	    				locEnrstRaw = "4";
	    			}
	    		}else{
	    			locEnrstRaw = "3";
	    		}
	    	}
	    	
	    	DebugLog.warn("loc_enrst_raw: "+locEnrstRaw);
	    	
	    	// Code 5 with sceneTs 100, for example, becomes "5|100".
	    	String locEnrstEcy = locEnrstRaw+"|"+sceneTs;
	    	
	    	Message msg = Message.obtain();
	
	    	Bundle data = new Bundle();
	        data.putString("fpSerlNum", fpSerlNumEcy);
	        data.putString("locEnrstEcy", locEnrstEcy);
	    	
	    	data.putInt("localFlag", localFlag);
	    	data.putLong("sceTs", sceneTs);
	    	data.putInt("scene", scene);
	    	data.putString("serNum1", serNum1);
	    	data.putString("serNum2", serNum2);
	    	data.putString("serNum3", serNum3);
	    	data.putString("applyId", applyId);
	    	data.putString("version", version);
	    	
	    	msg.what = 10;
	        msg.setData(data);
	        
	        FPService.getHandler().sendMessage(msg);
		}catch(Throwable e){
			DebugLog.errorWithThrowable("start service scene throwable",e);
		}
	}
}
