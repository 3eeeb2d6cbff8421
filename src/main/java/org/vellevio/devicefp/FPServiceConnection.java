package org.vellevio.devicefp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.vellevio.devicefp.service.FPAgent;
import org.vellevio.devicefp.service.FPService;

/**
 * 绑定服务后把 FPAgent 暂存的回调和根路径交给 binder
 */
public class FPServiceConnection implements ServiceConnection {

	public FPServiceConnection() {
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		FPService.FPBinder binder = (FPService.FPBinder) service;
		FPAgent.setBinder(binder);
		// Values stored in FPAgent before the binder existed are handed over, then cleared there
		// so a reconnect does not hand them over again.
		if (FPAgent.getCallback() != null) {
			binder.setCallback(FPAgent.getCallback());
			FPAgent.setCallbackValue(null);
		}
		if (FPAgent.getRootUrl() != null) {
			binder.setRootUrl(FPAgent.getRootUrl());
			FPAgent.setRootUrlValue(null);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		FPAgent.setBinder(null);
	}
}
