/*
 * Takes one gyroscope reading, stores the three axis values in a map and posts the map as message
 * code 5 on the FPService handler. SensorRegisterTask registers it together with a
 * GyroscopeTimeoutTask on the service's gyroscope timer. The first accepted event cancels that
 * timer, so the timeout does not post a second code 5.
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

class GyroscopeListener implements SensorEventListener {
	
	final SensorRegisterTask owner;
	final SensorManager sensorManager;
	
	GyroscopeListener(SensorRegisterTask owner,SensorManager sensorManager){
		this.owner = owner;
		this.sensorManager = sensorManager;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	public void onSensorChanged(SensorEvent event) {
		// Other sensor types, and events with fewer than three values, are skipped; the listener
		// stays registered and the timeout still runs.
		if(event.sensor.getType() == Sensor.TYPE_GYROSCOPE &&
				event.values != null &&
				event.values.length >= 3){
			if(FPService.getGyroscopeTimer(this.owner.service)!=null){
	  	    	// A cancelled Timer can't schedule again, so the field is cleared and
	  	    	// SensorRegisterTask makes a new one next time.
	  	    	FPService.getGyroscopeTimer(this.owner.service).cancel();
	  	    	FPService.setGyroscopeTimer(this.owner.service,null);
	  	    }

			float x = event.values[0];
	        float y = event.values[1];
	        float z = event.values[2];
	        Map<String,Object> gyroscopeMap = new HashMap<String,Object>();
	        gyroscopeMap.put("gyroscopeX", x);
	        gyroscopeMap.put("gyroscopeY", y);
	        gyroscopeMap.put("gyroscopeZ", z);
	        
	        DebugLog.debug("gyroscopeMap: "+gyroscopeMap);
	        
	        // Unregistering here limits reporting to the first accepted event.
	        sensorManager.unregisterListener(this);
        	
        	Message msg = Message.obtain();
            msg.what = 5;
            msg.obj = gyroscopeMap;
            FPService.getHandler().sendMessage(msg);
		}
    }
}
