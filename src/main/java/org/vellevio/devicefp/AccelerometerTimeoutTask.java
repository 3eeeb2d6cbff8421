/*
 * Fires when no accelerometer reading arrived within the delay SensorRegisterTask schedules. It
 * stops listening and posts code 6 without a map, so FPHandler still marks the accelerometer step
 * done, with no values.
 */
package org.vellevio.devicefp;

import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Message;

import java.util.TimerTask;

import org.vellevio.devicefp.service.FPService;

class AccelerometerTimeoutTask extends TimerTask {
	
	final SensorRegisterTask owner;
	final SensorManager sensorManager;
	final SensorEventListener listener;
	
	AccelerometerTimeoutTask(SensorRegisterTask owner,SensorManager sensorManager,SensorEventListener listener){
		this.owner = owner;
		this.sensorManager = sensorManager;
		this.listener = listener;
	}
	
	public void run() {
		try{
			DebugLog.error("listen accelerometer over time!!!");
			
			sensorManager.unregisterListener(this.listener);
	    	
	    	Message msg = Message.obtain();
            msg.what = 6;
            FPService.getHandler().sendMessage(msg);
		}catch(Throwable e){
			DebugLog.errorWithThrowable("acceleroTimer run() throwable",e);
		}
	}
	
}
