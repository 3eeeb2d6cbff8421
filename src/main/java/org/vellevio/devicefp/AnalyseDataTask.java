/*
 * Builds the analysis report from the fields set on ReportTask, plus values read from FPService
 * and the app's shared preferences. It adds an EncodeUtil.md5 check code over a fixed subset of
 * those values and encrypts the JSON text with CipherUtil. The result goes to an AnalyseUploadTask
 * that a new Timer runs at once and then every five seconds. Any exception along the way is
 * logged, and nothing is scheduled.
 */
package org.vellevio.devicefp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Timer;

import org.json.JSONObject;
import org.vellevio.devicefp.service.FPService;

public final class AnalyseDataTask extends ReportTask {

    @Override
	public void run() {
		try {
	    	JSONObject dataObj = new JSONObject();
	    	
	    	dataObj.put("orgNum", "YOUR_ORG_NUM");
	    	dataObj.put("sdkVer", "V2.2.12.0");
	    	dataObj.put("preTs", FPService.getPreTs());
	    	dataObj.put("sceTs", sceneTs);
	    	dataObj.put("serNum", serialNumber);
	    	dataObj.put("serNum1", serNum1);
	    	dataObj.put("serNum2", serNum2);
	    	dataObj.put("serNum3", serNum3);
	    	dataObj.put("applyId", applyId);
	    	dataObj.put("version", version);
	    	dataObj.put("isEmu", FPService.getIsEmu());
	    	dataObj.put("isRoot", FPService.getIsRoot());
	        dataObj.put("sceNum", scene);
	    	
	    	// The fingerprint map is stored as a string value, not as a nested object, and the
	    	// same string feeds the check code.
	    	JSONObject fpInfoObj = new JSONObject(FPService.getFpInfoMap());
	    	
	    	dataObj.put("fpInfo", fpInfoObj.toString());
	    	dataObj.put("orgLocalKey", FPService.getOrgLocalKey());
	    	
	    	// localFlag must be set; a null value throws here and lands in the catch. For 3, 4 or
	    	// 5 the field itself is cleared, and putting null into an Android JSONObject removes
	    	// the key, so locFlag is left out and adds nothing to the check code. A value of 1, by
	    	// contrast, is sent as locFlag 1 and appended to the check text as "1".
	    	if( localFlag.intValue() == 3 ||
	    		localFlag.intValue() == 4 ||
	    		localFlag.intValue() == 5 ){
	    		localFlag = null;
	    		dataObj.put("locFlag", localFlag);
	    	}else{
	    		dataObj.put("locFlag", localFlag);
	    	}
	    	
	    	dataObj.put("locEnrst", locEnrst);
	    	
	    	SharedPreferences appInfoShared = FPService.getContext().getSharedPreferences("org.vellevio.devicefp", Context.MODE_PRIVATE);
    		
	    	String lastSn = appInfoShared.getString("LastSerialNum", "");
	    	// A missing LastLoginResult reads as -1 and is turned into null, so lastLogrt is left
	    	// out of the JSON.
	    	Integer lastLogrt = appInfoShared.getInt("LastLoginResult", -1);
	    	
	    	if(lastLogrt == -1){
	    		lastLogrt = null;
	    	}
	    	String lastSdkv = appInfoShared.getString("LastSdkVersion", "");
	    	
	    	dataObj.put("lastSn", lastSn);
	    	dataObj.put("lastLogrt", lastLogrt);
	    	dataObj.put("lastSdkv", lastSdkv);
	    	
	    	// The check code covers only these values, in this exact order; an absent scene or
	    	// localFlag adds nothing. Reordering or adding a field changes every digest.
	    	String dataStrPlain = "YOUR_ORG_NUM" + "V2.2.12.0" + String.valueOf(FPService.getPreTs()) + 
	    			String.valueOf(sceneTs) +
	    			serialNumber+
	    			String.valueOf(FPService.getIsEmu()) + 
	    			String.valueOf(FPService.getIsRoot()) + 
	    			fpInfoObj.toString() + 
	    			((scene == null)? "" : String.valueOf(scene)) +
	    			((localFlag == null)? "" : localFlag);
	    	
	    	dataObj.put("chkCode", EncodeUtil.md5(dataStrPlain.replace("\n", "")));

	    	// In Java source "\\n" is the two characters backslash and n, which is how JSONObject
	    	// escapes a newline inside a string value. This line strips those encoded newlines
	    	// before encryption.
	    	String dataStrRaw = dataObj.toString().replace("\\n", "");

	    	String dataStr = CipherUtil.encrypt(dataStrRaw, "YOUR_AES_KEY_16B");

	        // This is the id of the thread running this task, not of the Timer thread that later
	        // runs the upload.
	        long taskId = Thread.currentThread().getId();
	        
	        final Timer timer = new Timer();
	        
	        String uploadUrl = null;
	        
	        // Without a configured server URL a fixed default host is used; otherwise the same
	        // path is appended to the configured base.
	        if(FPService.getServerUrl() == null){
	        	uploadUrl = "http://"+"10.4.81.228"+":8080"+"/sdkData/"+"analyse.json";
	        }else{
	        	uploadUrl = FPService.getServerUrl()+"/sdkData/"+"analyse.json";
	        }
	        
	        // Nothing here cancels the timer; it is handed to the upload task, which passes it to
	        // FPService.uploadAnalyseData along with the payload.
	        timer.schedule(new AnalyseUploadTask(this,dataStr,timer,taskId,uploadUrl), 0, 5*1000);
		}catch (Throwable e) {
			DebugLog.errorWithThrowable("tidyData() throwable",e);
		}
	}
}
