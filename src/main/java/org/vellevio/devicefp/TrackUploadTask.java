/*
 * Timer task that, on each run, passes the encrypted track payload, its Timer, the creating
 * thread's id and the URL unchanged to FPService.uploadTrackData. TrackDataTask schedules it at
 * once and then every five seconds.
 */
package org.vellevio.devicefp;

import java.util.Timer;
import java.util.TimerTask;

import org.vellevio.devicefp.service.FPService;

class TrackUploadTask extends TimerTask {

	final TrackDataTask owner;
	final String payload;
	final Timer timer;
	final long threadId;
	final String url;
	
	TrackUploadTask(TrackDataTask owner, String payload, Timer timer,long threadId, String url){
		this.owner = owner;
		this.payload = payload;
		this.timer = timer;
		this.threadId = threadId;
		this.url = url;
	}
	
	@Override
	public void run() {
		FPService.uploadTrackData(this.payload,this.timer,this.threadId,this.url);
	}

}
