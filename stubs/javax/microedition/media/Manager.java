// Stand-in for the phone's media Manager, found before MicroEmulator's, whose createPlayer has no camera:
// a "capture://" locator gives the stand-in camera.
package javax.microedition.media;

public final class Manager {
	public static Player createPlayer(String locator) throws MediaException {
		if (locator.startsWith("capture://")) {
			return new CameraPlayer();
		}
		throw new MediaException("no player for " + locator);
	}
}
