package com.mob.tools.utils;

import android.content.Context;
import android.os.Build;

/**
 * Stand-in for MobTech's device helper, which no registry serves: the device's model and
 * manufacturer as android.os.Build gives them.
 */
public class DeviceHelper {

	public static DeviceHelper getInstance(Context context) {
		return new DeviceHelper();
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getManufacturer() {
		return Build.MANUFACTURER;
	}
}
