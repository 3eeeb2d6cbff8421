/*
 * Starts gyroscope and accelerometer collection for the service. Each sensor gets a listener and a
 * five-second timeout task on its own per-service Timer, so FPHandler receives code 5 and code 6
 * either with a reading or, after a timeout, without one. The two registrations sit in separate
 * try blocks, so a failure in one still lets the other run. A failure posts its code with no data
 * at once, so start-up is not left waiting on that sensor.
 */
package org.vellevio.devicefp;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Message;

import java.util.Timer;

import org.vellevio.devicefp.service.FPService;

public class SensorRegisterTask implements Runnable {

	final FPService service;
	
	public SensorRegisterTask(FPService service){
		this.service = service;
	}
	
	@Override
	public void run() {
		try{
			DebugLog.debug("new Thread 4 start.");
    		
    		SensorManager sensorManager = (SensorManager) this.service.getSystemService(Context.SENSOR_SERVICE);
    		
    		try{
	    		// getDefaultSensor returns null when the device has no such sensor.
	    		Sensor gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
	    		
	    		SensorEventListener gyroscopeListener = new GyroscopeListener(this,sensorManager);
	    		
	    		sensorManager.registerListener(gyroscopeListener, gyroscopeSensor, SensorManager.SENSOR_DELAY_NORMAL);
	        	
	    		// An existing Timer is reused; the listener cancels and clears it on the first
	    		// reading, so a null here means a fresh Timer is needed.
	    		if(FPService.getGyroscopeTimer(this.service) == null){
	    			FPService.setGyroscopeTimer(this.service, new Timer());
	    		}
	    		
	    		// The listener has 5000 ms to deliver a reading before the timeout task
	    		// unregisters it and posts an empty code 5.
	    		FPService.getGyroscopeTimer(this.service).schedule(
		  				 	new GyroscopeTimeoutTask(this,sensorManager,gyroscopeListener), 
		  				 	5000);
    		}catch(Exception e){
    			DebugLog.errorWithThrowable("register gyroscope err!!!",e);
    			
    			// A bare code 5 lets FPHandler set the gyroscope flag without data, just as a
    			// timeout would.
    			Message msg = Message.obtain();
	            msg.what = 5;
	            FPService.getHandler().sendMessage(msg);
    		}
    		
	    	try{
	    		Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	        	
	    		SensorEventListener accelerometerListener = new AccelerometerListener(this,sensorManager);
	    		
	    		sensorManager.registerListener(accelerometerListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
	    		
	    		// Same timer handling as for the gyroscope: reuse the Timer if present, create one
	    		// if it was cleared.
	    		if(FPService.getAccelerometerTimer(this.service) == null){
	    			FPService.setAccelerometerTimer(this.service, new Timer());
	    		}
	    		
	    		FPService.getAccelerometerTimer(this.service).schedule(
		  				 	new AccelerometerTimeoutTask(this,sensorManager,accelerometerListener), 
		  				 	5000);
	    	}catch(Exception e){
	    		DebugLog.errorWithThrowable("register accelerometer err!!!",e);
	    		
	    		// A bare code 6 marks the accelerometer step done without values.
	    		Message msg = Message.obtain();
	            msg.what = 6;
	            FPService.getHandler().sendMessage(msg);
	    	}
	    	
	    	DebugLog.debug("new Thread 4 end.");
		}catch(Throwable e){
			DebugLog.errorWithThrowable("new thread 4 throwable",e);
		}
	}

}
