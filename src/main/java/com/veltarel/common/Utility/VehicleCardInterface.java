/*
 * A single-method callback that passes a Device together with a View.
 */
package com.veltarel.common.Utility;

import android.view.View;

import com.veltarel.model.Device;

public interface VehicleCardInterface {

    void callback(Device device, View view);
}
