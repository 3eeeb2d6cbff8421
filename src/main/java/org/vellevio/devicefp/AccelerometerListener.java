/*
 * Takes one accelerometer reading, stores its three axis values in a map and posts the map as
 * message code 6 on the FPService handler. SensorRegisterTask registers this listener and
 * schedules an AccelerometerTimeoutTask on the service's accelerometer timer. The first accepted
 * event here cancels that timer, so the timeout does not post a second code 6 after the reading.
 */
package org.vellevio.devicefp;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import org.vellevio.devicefp.service.FPService;

class AccelerometerListener implements SensorEventListener {
	
	final SensorRegisterTask owner;
	final SensorManager sensorManager;
	
	AccelerometerListener(SensorRegisterTask owner,SensorManager sensorManager){
		this.owner = owner;
		this.sensorManager = sensorManager;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void onSensorChanged(SensorEvent event) {
		
		// Events from other sensor types, or with fewer than three values, are ignored. The
		// listener stays registered and the timeout keeps running.
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER &&
				event.values != null &&
				event.values.length >= 3){
			if(FPService.getAccelerometerTimer(this.owner.service)!=null){
	  	    	// A cancelled Timer can't schedule again, which is why the field is cleared;
	  	    	// SensorRegisterTask creates a fresh Timer when it finds null.
	  	    	FPService.getAccelerometerTimer(this.owner.service).cancel();
	  	    	FPService.setAccelerometerTimer(this.owner.service,null);
	  	    }

			float x = event.values[0];
	        float y = event.values[1];
	        float z = event.values[2];
	        Map<String,Object> acceleroMap = new HashMap<String,Object>();
	        acceleroMap.put("acceleroX", x);
	        acceleroMap.put("acceleroY", y);
	        acceleroMap.put("acceleroZ", z);
	        
	        DebugLog.debug("acceleroMap: "+acceleroMap);
	        
	        // Unregistering after the first accepted event means only one reading is reported per
	        // registration.
	        sensorManager.unregisterListener(this);
        	
        	Message msg = Message.obtain();
            // Code 6 is FPHandler's accelerometer branch, which merges this map into the
            // fingerprint info.
            msg.what = 6;
            msg.obj = acceleroMap;
            FPService.getHandler().sendMessage(msg);
		}
    }
}
