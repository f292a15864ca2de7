// Stand-in for the phone's camera, which these machines lack: a Player that is its own CameraControl and
// SnapshotControl, and saves each snapshot as a blank JPEG of the chosen still resolution.
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.amms.control.camera.CameraControl;
import javax.microedition.amms.control.camera.SnapshotControl;

import org.microemu.midp.media.BasicPlayer;

public class CameraPlayer extends BasicPlayer implements CameraControl, SnapshotControl {
	private final int[] stillResolutions = { 640, 480, 1280, 960, 1632, 1224, 2000, 1500, 2048, 1536 };
	private int stillResolution;
	private String directory = ".";
	private String prefix = "";
	private String suffix = ".jpg";
	
	public Control getControl(String type) {
		return "CameraControl".equals(type) || "SnapshotControl".equals(type) ? this : null;
	}
	
	public Control[] getControls() {
		return new Control[] { this };
	}
	
	public String getContentType() {
		return "video";
	}
	
	public void close() {
		setState(CLOSED);
	}
	
	public int[] getSupportedStillResolutions() {
		return (int[])stillResolutions.clone();
	}
	
	public void setStillResolution(int index) {
		stillResolution = index;
	}
	
	public void setDirectory(String directory) {
		this.directory = directory;
	}
	
	public void setFilePrefix(String prefix) {
		this.prefix = prefix;
	}
	
	public void setFileSuffix(String suffix) {
		this.suffix = suffix;
	}
	
	public void start(int maxShots) {
		File dir = new File(directory);
		for (int shot = 0; shot < Math.max(maxShots, 1); shot++) {
			int number = 1;
			while (new File(dir, prefix + number + suffix).exists()) {
				number++;
			}
			File file = new File(dir, prefix + number + suffix);
			try {
				if (!dir.isDirectory() && !dir.mkdirs()) {
					throw new IOException(directory + " is not a directory");
				}
				ImageIO.write(new BufferedImage(stillResolutions[2 * stillResolution],
						stillResolutions[2 * stillResolution + 1], BufferedImage.TYPE_INT_RGB), "jpg", file);
			} catch (IOException e) {
				// A failed store is reported to player listeners as a storage error event under
				// JSR 234. This stub throws instead, and it saves each shot before start returns.
				throw new IllegalStateException("can't save " + file.getAbsolutePath() + ": " + e.getMessage());
			}
		}
	}
}
