/*
 * Packs the serial numbers, ids, version and trackData from ReportTask into JSON, strips escaped
 * newlines and encrypts the text with CipherUtil. It then schedules a TrackUploadTask on a new
 * Timer that runs at once and then every five seconds against the track endpoint. Any exception is
 * logged, and nothing is scheduled.
 */
package org.vellevio.devicefp;

import java.util.Timer;

import org.json.JSONObject;
import org.vellevio.devicefp.service.FPService;

public class TrackDataTask extends ReportTask {
	final FPService service;
	
	public TrackDataTask(FPService service){
		this.service = service;
	}
	
	@Override
	public void run() {
		try{
	        JSONObject dataObj = new JSONObject();

			dataObj.put("serialNumber", serialNumber);
	    	dataObj.put("serNum1", serNum1);
	    	dataObj.put("serNum2", serNum2);
	    	dataObj.put("serNum3", serNum3);
	    	dataObj.put("applyId", applyId);
	    	dataObj.put("version", version);
	    	dataObj.put("trackData", trackData);
	        
	    	String dataStrRaw = dataObj.toString().replace("\\n", "");

	    	String dataStr = CipherUtil.encrypt(dataStrRaw, "YOUR_AES_KEY_16B");

	        // This is the id of the thread running this task, not of the Timer thread that
	        // performs the upload.
	        long taskId = Thread.currentThread().getId();
	        
	        final Timer timer = new Timer();
	        
	        String uploadUrl = null;
	        
	        // Without a configured server URL a fixed default host is used; otherwise the track
	        // path is appended to the configured base.
	        if(FPService.getServerUrl() == null){
	        	uploadUrl = "http://"+"10.4.81.228"+":8080"+"/sdkData/"+"track.json";
	        }else{
	        	uploadUrl = FPService.getServerUrl()+"/sdkData/"+"track.json";
	        }
	        
	        timer.schedule(new TrackUploadTask(this,dataStr,timer,taskId,uploadUrl), 0, 5*1000);
		}catch(Throwable e){
			DebugLog.errorWithThrowable("tidyTrackData() throwable",e);
		}
	}
}
