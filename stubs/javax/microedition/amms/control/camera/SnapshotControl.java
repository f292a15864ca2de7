// Stand-in for the phone's camera API (JSR 234), which no registry serves: only the members FlygFot calls.
package javax.microedition.amms.control.camera;

import javax.microedition.media.Control;

public interface SnapshotControl extends Control {
	void setDirectory(String directory);
	
	void setFilePrefix(String prefix);
	
	void setFileSuffix(String suffix);
	
	void start(int maxShots);
}
