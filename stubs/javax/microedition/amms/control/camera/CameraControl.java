// Stand-in for the phone's camera API (JSR 234), which no registry serves: only the members FlygFot calls.
package javax.microedition.amms.control.camera;

import javax.microedition.media.Control;

public interface CameraControl extends Control {
	int[] getSupportedStillResolutions();
	
	void setStillResolution(int index);
}
