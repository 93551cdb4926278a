package com.priverix.polocpi.interfaces;

import com.priverix.polocpi.models.UpdateDeviceModel;

/**
 * Receives the answer to a device registration or a report upload, on the main thread.
 */
public interface UpdateDeviceInterface {
	void onResult(UpdateDeviceModel model);
}
