/*
 * A camera MIDlet that takes timed photos. It shows a form with two delay fields, a resolution
 * popup and a status line. The start command runs a background thread that opens the camera,
 * chooses the last still resolution the camera reports and sets where the snapshots are saved. The
 * thread then waits the first delay and takes a snapshot after each pause of the second delay
 * until the player is closed. The UI thread and the capture thread share the player and the status
 * field, and every failure is written to the status field, cut to fit its size.
 */
package Foto;

import javax.microedition.amms.control.camera.CameraControl;
import javax.microedition.amms.control.camera.SnapshotControl;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class FlygFot extends MIDlet implements Runnable, CommandListener {
	private final TextField text = new TextField("", "", 256, TextField.ANY);
	
	Player player;
	Thread captureThread;
	
	/**
	 * Set on the first startApp so that a later resume keeps the existing form instead of building
	 * a new one.
	 */
	public boolean isInitialized = false;
	
	static final int NUM_SIZE = 3;
	/**
	 * Maximum length of the status field; TextField.setString throws if given more, so every error
	 * message is cut below this.
	 */
	static final int ANY_SIZE  = 60;
	CameraControl cameraControl;
	
	private final Command exitCmd = new Command("Exit", Command.EXIT, 2);
	private final TextField delay1 = new TextField("väntan före första bild", "25", NUM_SIZE, TextField.DECIMAL);
	private final TextField delay2 = new TextField("paus mellan bilder", "5", NUM_SIZE, TextField.DECIMAL);
	/**
	 * Placeholder choices; setResolution replaces them with the camera's own list once capture
	 * starts.
	 */
	String[] resStrings = { "480x640", "960x1280",  "1224x1632", "1500x2000", "1536x2048" };
	ChoiceGroup resolution = new ChoiceGroup("upplösning", ChoiceGroup.POPUP, resStrings, null);
	
	final static int ONE_MP   = 1;
	final static int TWO_MP   = 2;
	final static int THREE_MP = 3;
	final static int FOUR_MP  = 4;
	final static int FIVE_MP  = 5;
	final static int EIGHT_MP = 6;
	final static int MAX_MP = 7;
	final static int MIN_MP = 8;
	
	private final TextField result = new TextField("status", "", ANY_SIZE, TextField.ANY);
	
	private final Command startCmd = new Command("start", Command.SCREEN, 1);
	
	private final Alert alert = new Alert("Error", "", null, AlertType.ERROR);
	
	/**
	 * Called when MIDlet is started. Checks whether the MIDlet have been
	 * already started and initialize/starts or resumes the MIDlet.
	 */
	public void startApp() {
		// A resumed MIDlet returns here with its form and state unchanged.
		if (isInitialized) {
			return;
		}
		Form form = new Form("FlygFoto");
		form.append(delay1);
		form.append(delay2);
		form.append(resolution);
		form.append(result);
		form.addCommand(exitCmd);
		form.addCommand(startCmd);
		form.setCommandListener(this);
		Display.getDisplay(this).setCurrent(form);
		alert.addCommand(new Command("Back", Command.SCREEN, 1));
		isInitialized = true;
		// Selects the last and largest placeholder entry.
		resolution.setSelectedIndex(resStrings.length-1, true);
	}
	
	/**
	 * Handles the exit command and starts the capture thread on the start command.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == exitCmd) {
			destroyApp(false);
			notifyDestroyed();
		} else if (command == startCmd && (captureThread == null || !captureThread.isAlive())) {
			captureThread = new Thread(this);
			captureThread.start();
		}
	}
	
	public void run() {
		
		try {
			player = Manager.createPlayer("capture://video");
		} catch (Exception e) {
			String emsg = e.getMessage();
			if (emsg == null) { emsg = e.toString(); }
			// Example: an 80-character message becomes its first 59 characters, which fits the
			// 60-character status field.
			if (emsg.length() >= ANY_SIZE) {
				emsg = emsg.substring(0,ANY_SIZE-1);
			}
			result.setString(emsg);
			return;
		}
		if (player != null) { result.setString("Created Player"); }
		
		try {
			player.realize();
		} catch (MediaException e) {
			String emsg = e.getMessage();
			if (emsg == null) { emsg = e.toString(); }
			if (emsg.length() >= ANY_SIZE) {
				emsg = emsg.substring(0,ANY_SIZE-1);
			}
			result.setString(emsg);
			return;
		}
		// getControl returns null for a control the player does not support, so both results are
		// checked before use.
		cameraControl = (CameraControl)player.getControl("CameraControl");
		SnapshotControl snapshotControl = (SnapshotControl)player.getControl("SnapshotControl");
		if (cameraControl == null) { result.setString("no cameracontrol"); }
		else if (snapshotControl == null) { result.setString("no snapshotcontrol"); }
		else {
			int[] stillres = setResolution(cameraControl, MAX_MP, result);
			setDefaultDir(snapshotControl, "e:/DCIM/100MSDCF", "flyg-", ".jpg", result);
			// The last two ints of stillres are read in reverse order, so the text shows the
			// second value of the final pair first. If setResolution failed, stillres is null and
			// no size is shown.
			String size = stillres == null ? "" : " " +stillres[stillres.length-1] +" x "+stillres[stillres.length-2];
			waitAWhile(getNumber(delay1), "Pause", size);
			// Loops until destroyApp closes the player or the thread dies; start spawns no second
			// such thread while this one runs.
			while (player.getState() != Player.CLOSED) {
				takeThePicture(snapshotControl, result);
				waitAWhile(getNumber(delay2), "Pause", size);
			}
		}
	}
	
	private int getNumber(TextField field) {
		// Whole seconds of the decimal field; a blank or unreadable one shows the error and waits none.
		try {
			// The value is cut toward zero, so "2.9" waits 2 seconds.
			return (int)Double.parseDouble(field.getString());
		} catch (NumberFormatException e) {
			result.setString(e.getMessage());
			return 0;
		}
	}
	
	/**
	 * Called when MIDlet is paused.
	 */
	protected void pauseApp() {
	}
	
	/**
	 * Called to signal the MIDlet to terminate.
	 * 
	 * @param unconditional
	 *            if true, then the MIDlet has to be unconditionally terminated
	 *            and all resources has to be released.
	 */
	protected void destroyApp(boolean unconditional) {
		// Closing the player sets its state to CLOSED, which ends the capture loop in run.
		if (player != null) { player.close(); }
	}
	
	/**
	 * If the sleep is interrupted, the message is shown and the whole MIDlet is shut down.
	 */
	void Sleep(int Time) {
		try {
			Thread.sleep(Time);
		}
		catch(InterruptedException e) {
			String emsg = e.getMessage();
			if (emsg == null) { emsg = e.toString(); }
			if (emsg.length()>ANY_SIZE-1) {
				emsg = emsg.substring(0,ANY_SIZE-1);
			} 
			result.setString(emsg);
			destroyApp(false);
			notifyDestroyed();
		}
	}
	void waitAWhile(int nSec, String Mes, String Size) {
		// With post-decrement, nSec = 3 shows 2s, 1s and 0s, each for one second, so 3 seconds in
		// all; zero or a negative value gives no wait.
		while (nSec-- > 0) {
			result.setString(Mes + nSec + "s " + Size);
			Sleep(1000);
		}
	}
	
	void takeThePicture(SnapshotControl s, TextField Status) {
		try  {
			// On failure, the one-second pause keeps the message visible before the loop's
			// countdown overwrites the status.
			s.start(-2);
		}
		catch (Exception e) {
			String emsg = e.getMessage();
			if (emsg == null) { emsg = e.toString(); }
			if (emsg.length()>ANY_SIZE-1) {
				emsg = emsg.substring(0,ANY_SIZE-1);
			} 
			Status.setString(emsg);
			Sleep(1000);
		}
	}
	
	/**
	 * Any failure is shown for four seconds before run goes on to the first countdown, which would
	 * otherwise hide it at once.
	 */
	void setDefaultDir(SnapshotControl s, String Dir, String Prefix, String Postfix, TextField Status) {
		try {
			s.setDirectory(Dir);
			s.setFilePrefix(Prefix);
			s.setFileSuffix(Postfix);
		} catch (Exception e) {
			String emsg = e.getMessage();
			if (emsg == null) { emsg = e.toString(); }
			if (emsg.length() >= ANY_SIZE) {
				emsg = emsg.substring(0,ANY_SIZE-1);
			}
			Status.setString(emsg);
			Sleep(4000);
		}
	}
	
	int[] setResolution(CameraControl cc, int MaxMP, TextField Status) {
		int [] stillres = null;
		Status.setString("setResolution");
		try {
			// The array is flat pairs. For example, {w0,h0,w1,h1} makes the entries "w0 x h0" and
			// "w1 x h1", and resolution index 1 (length/2-1) is set on the camera.
			stillres = cc.getSupportedStillResolutions();
			Status.setString("stillres.length:" + stillres.length);
			resolution.deleteAll();
			// Reading i+1 needs an even-length array. Selecting each new entry leaves the last one
			// selected.
			for (int i = 0, n = 0; i < stillres.length; i+=2, n++) {
				resolution.append(stillres[i] + " x "+stillres[i+1], null);
				resolution.setSelectedIndex(n, true);
			}
			cc.setStillResolution(stillres.length/2-1);
			Status.setString("bildstorlek:" + stillres[stillres.length-1] +" x "+stillres[stillres.length-2]);
		} catch (Exception e) {
			String emsg = e.getMessage();
			if (emsg == null) { emsg = e.toString(); }
			if (emsg.length() >= ANY_SIZE) {
				emsg = emsg.substring(0,ANY_SIZE-1);
			}
			Status.setString(emsg);
		}
		// Null only if getSupportedStillResolutions threw; if a later step failed, the array is
		// still returned and run shows its size.
		return  stillres;
	}
	
}
