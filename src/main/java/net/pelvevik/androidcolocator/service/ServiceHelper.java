/*
 * Bundles a service, context, class name, flags and tag, and reports through the system activity
 * manager whether the CoLocatorService instance is running in the foreground.
 */
package net.pelvevik.androidcolocator.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;

public final class ServiceHelper {
	public final Service service;
	public final Context context;
	public final String className;
	public final int flags;
	public String tag;
	
	public ServiceHelper(Service service, Context context, String className, int flags, String tag) {
		this.service = service;
		this.context = context;
		this.className = className;
		this.flags = flags;
		this.tag = tag;
	}
	
	
	public final boolean isServiceForeground() {
		boolean foreground = false;

		ActivityManager m = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (m != null) {
			// Takes the foreground flag of the first running entry whose class name equals the
			// fixed CoLocatorService name, not the className field; returns false when nothing
			// matches or the manager is null.
			for (ActivityManager.RunningServiceInfo serviceInfo : m.getRunningServices(Integer.MAX_VALUE)) {
				if ("net.pelvevik.androidcolocator.service.CoLocatorService".equals(serviceInfo.service.getClassName())) {
					foreground = serviceInfo.foreground;
					break;
				}
			}
		}

		return foreground;
	}
}
