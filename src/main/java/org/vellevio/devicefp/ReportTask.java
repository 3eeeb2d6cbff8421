/*
 * Base for the scene and report tasks: callers fill the protected fields through the setters and
 * then run the task, whose run does nothing here. Fields left unset stay null. Among the shown
 * subclasses, only SceneStartTask reads account and only TrackDataTask reads trackData.
 */
package org.vellevio.devicefp;

public class ReportTask implements Runnable {
	/**
	 * Boxed, so an unset value can be told apart from zero; AnalyseDataTask and SceneStartTask
	 * unbox it and throw if it is null.
	 */
	protected Integer localFlag;
	protected Long sceneTs;
	protected String account;
	protected Integer scene;
	protected String serialNumber;
	protected String locEnrst;
	protected String serNum1;
	protected String serNum2;
	protected String serNum3;
	protected String applyId;
	protected String version;
	protected String trackData;
	
	public void setLocalFlag(Integer flag){
		this.localFlag = flag;
	}
	
	public void setSceneTs(Long ts){
		this.sceneTs = ts;
	}
	
	public void setAccount(String account){
		this.account = account;
	}
	
	public void setScene(Integer scene){
		this.scene = scene;
	}
	
	public void setSerialNumber(String sn){
		this.serialNumber = sn;
	}

	public void setLocEnrst(String locEnrst){
		this.locEnrst = locEnrst;
	}
	
	public void setSerNum1(String serNum1){
		this.serNum1 = serNum1;
	}
	
	public void setSerNum2(String serNum2){
		this.serNum2 = serNum2;
	}
	
	public void setSerNum3(String serNum3){
		this.serNum3 = serNum3;
	}
	
	public void setApplyId(String applyId){
		this.applyId = applyId;
	}
	
	public void setVersion(String version){
		this.version = version;
	}
	
	public void setTrackData(String trackData){
		this.trackData = trackData;
	}
	
	public void run() {
	}
	
}
