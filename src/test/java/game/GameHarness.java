package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.GameMidlet;
import unnamed.MusicOptionScreen;
import unnamed.TitleMenuScreen;

/**
 * Starts game.DXMIDlet in MicroEmulator without a window and hands the tests the canvas that the
 * MIDlet built. Keys go through the emulator's display, so the game handles them on its own event
 * thread, and the game's own timers drive everything else.
 */
public final class GameHarness {
	public static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4,
			RIGHT = Canvas.KEY_NUM6, FIRE = Canvas.KEY_NUM5, SOFT_LEFT = -21, SOFT_RIGHT = -22;

	public static DXMIDlet midlet;
	public static GameMidlet game;

	public interface Condition {
		boolean holds();
	}

	/** Starts the emulator once per test JVM and waits for the title menu. */
	public static synchronized GameMidlet start() throws Exception {
		if (game == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "game.DXMIDlet" });
			waitFor("the MIDlet's canvas", new Condition() {
				public boolean holds() {
					Object m = MIDletBridge.getCurrentMIDlet();
					return m instanceof DXMIDlet && ((DXMIDlet) m).canvas != null;
				}
			}, 10000);
			midlet = (DXMIDlet) MIDletBridge.getCurrentMIDlet();
			game = (GameMidlet) midlet.canvas;
		} else if (game.state != 3 || !game.titleMenu.visible) {
			// A later test starts from the title menu again, the way the settings menu's last row
			// returns there.
			onGameThread(new Runnable() {
				public void run() {
					game.enterTitle();
					TitleMenuScreen.selected = 0;
					game.setState(3);
				}
			});
		}
		waitFor("the title menu", new Condition() {
			public boolean holds() {
				return game.state == 3 && game.titleMenu.visible;
			}
		}, 20000);
		return game;
	}

	/**
	 * A new game as a player runs it: title row 0, the intro text paged with the right soft key, the
	 * intro scene skipped, then the opening talk in the village paged to its end. Returns with
	 * walking enabled in stage 10.
	 */
	public static GameMidlet newGame() throws Exception {
		start();
		TitleMenuScreen.selected = 0;
		tap(FIRE);
		waitFor("the intro text", new Condition() {
			public boolean holds() {
				return GameMidlet.s_state == 5 && game.textBox.visible;
			}
		}, 5000);
		pageUntilClosed();
		waitFor("the intro scene", new Condition() {
			public boolean holds() {
				return GameMidlet.s_state == 6 && game.introScene.visible;
			}
		}, 5000);
		tap(SOFT_RIGHT);
		waitFor("the opening talk in the village", new Condition() {
			public boolean holds() {
				return game.curStage.stage == 10 && GameMidlet.s_state == 5 && game.textBox.visible;
			}
		}, 5000);
		pageUntilClosed();
		return game;
	}

	/** From the title menu, moves the cursor down from row 0 to the given row. */
	public static GameMidlet toTitleRow(int row) throws Exception {
		start();
		TitleMenuScreen.selected = 0;
		for (int i = 0; i < row; i++) {
			tap(DOWN);
		}
		return game;
	}

	/** The music row turned on: title row 2, the "on" row, back at the title with the player started. */
	public static void turnMusicOn() throws Exception {
		toTitleRow(2);
		tap(FIRE);
		if (MusicOptionScreen.selected != 0) {
			tap(UP);
		}
		tap(FIRE);
		waitFor("the music player", new Condition() {
			public boolean holds() {
				return game.bgMusic != null && game.titleMenu.visible;
			}
		}, 10000);
	}

	/** Pages the open dialogue with the right soft key until it closes. */
	public static void pageUntilClosed() throws Exception {
		for (int i = 0; i < 60 && game.textBox.visible; i++) {
			tap(SOFT_RIGHT);
		}
		if (game.textBox.visible) {
			throw new AssertionError("the dialogue did not close");
		}
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Keys queue behind the game's own events; each returns once the game has handled it. */
	public static void press(int key) throws Exception {
		display().keyPressed(key);
		onGameThread(() -> { });
		Thread.sleep(60);
	}

	public static void release(int key) throws Exception {
		display().keyReleased(key);
		onGameThread(() -> { });
		Thread.sleep(60);
	}

	/** A short press: down, a moment, up. */
	public static void tap(int key) throws Exception {
		press(key);
		release(key);
	}

	/** One press and its release handled together, so held-key walking takes no extra step. */
	public static void step(final int key) throws Exception {
		onGameThread(() -> {
			game.keyPressed(key);
			game.keyReleased(key);
		});
	}

	/** Puts the game in a stage the way its doors do: loadMap, then the scroll and position. */
	public static void place(final int stage, final int sx, final int sy, final int x, final int y) throws Exception {
		onGameThread(() -> {
			game.loadMap(stage);
			GameMidlet.s_xOffset = sx;
			GameMidlet.s_yOffset = sy;
			game.curStage.playerSprite.posX = x;
			game.curStage.playerSprite.posY = y;
		});
	}

	/** Paints the game's current screen into an image on its event thread; fails on any exception. */
	public static Image screen() throws Exception {
		final Image image = Image.createImage(176, 204);
		final Throwable[] thrown = new Throwable[1];
		onGameThread(() -> {
			try {
				game.drawDefault(image.getGraphics(), 0);
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		if (thrown[0] != null) {
			throw new AssertionError(thrown[0]);
		}
		return image;
	}

	public static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** Runs code on the game's event thread and waits for it. */
	public static void onGameThread(final Runnable code) throws Exception {
		final boolean[] done = new boolean[1];
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				try {
					code.run();
				} finally {
					done[0] = true;
				}
			}
		});
		waitFor("the event thread", new Condition() {
			public boolean holds() {
				return done[0];
			}
		}, 5000);
	}

	public static void waitFor(String what, Condition c, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
