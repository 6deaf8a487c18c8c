package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameScreen;
import unnamed.GameMidlet;

public class DXMIDlet extends MIDlet {

	public Display      display       = null;
	public GameScreen   canvas = null;
		
	public void startApp() throws MIDletStateChangeException {
		// The canvas is built only once, so a later startApp call keeps the existing game state.
		if (canvas == null) canvas = new GameMidlet(this);
		
		display = Display.getDisplay(this);
		// Only when it is not already current: MicroEmulator hides a canvas that is set again,
		// which would leave the timers paused after a resume.
		if (display.getCurrent() != canvas) display.setCurrent(canvas);
		
		//加载完成后，按音乐开关恢复背景音乐
		if (canvas.state > 2) {
			// setMusic rebuilds the player when it is null, so music released in pauseApp comes
			// back here.
			canvas.setMusic(canvas.musicOn);
		}
	}
		
	public void pauseApp() {
		// The player is released on pause. Display is cleared, and startApp fetches it again.
		if (canvas.bgMusic == null) return;
		try {
			canvas.bgMusic.stop();
		} catch (Exception ex) { ex.printStackTrace(); }
		canvas.bgMusic.close();
		canvas.bgMusic = null;
		display = null;
	}
	
	public void destroyApp(boolean flag) {		
		if (canvas.bgMusic == null) return;
		try {
			canvas.bgMusic.stop();
		} catch (Exception ex) { ex.printStackTrace(); }
		canvas.bgMusic.close();
		canvas.bgMusic = null;
	}
	
}
