/*
 * GameScreen is the base canvas that runs the game's state machine: 1 logo, 2 loading, 3 title
 * menu with its sub-screens, 4 scene, 5 ending. setState calls the matching enter method, which
 * sets the state field. keyPressed, drawDefault and onTick dispatch on that field, and subclasses
 * supply the scene, ending and key hooks. Background music lives in bgMusic, which setMusic
 * creates, starts, stops and releases.
 */
package unnamed;

import game.DXMIDlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public abstract class GameScreen extends GameCanvas {

	public static int screenWidth;
	public static int screenHeight;
	public int state   = 0;
	
	// 应用程序的引用
	public DXMIDlet  midlet2;
	
	// 游戏背景音乐播放器
	public Player      bgMusic;
		
	// 游戏画面
	public SplashScreen  loadingScreen;  
	public LogoScreen logoScreen;
	public TitleMenuScreen    titleMenu;
	public HelpScreen    helpScreen;
	public AboutScreen   aboutScreen;
	public MusicOptionScreen musicScreen;
	     
	// 游戏状态变量
	public boolean musicOn;
	
	
	/**
	 * The static screen sizes are set before any screen object is built, because constructors such
	 * as HelpScreen's read them.
	 */
	public GameScreen(DXMIDlet m) {
		super(m);
		midlet2 = m;
		
		musicOn = false;		
		screenWidth = 176;
		screenHeight = 204;
		
		setState(1);
		addToLayer(null, 0);
		startTimer(null, 0, 50);
	}
	
	/**gameScreen初始化**/
	public abstract void onInit();	
	
	/**图片资源初始化**/
	public final void initTitle() {
		logoScreen = new LogoScreen(this);		
	}
	
	public final void initTitleMenu() {
		titleMenu = new TitleMenuScreen(this);
		musicScreen = new MusicOptionScreen(this);
	}
	
	public final void initHelp() {
		helpScreen = new HelpScreen(this);
	}
	
	public final void initAbout() {
		aboutScreen = new AboutScreen(this);
	}
	
	/**音频资源初始化**/	
	public final void playBgMusic() {
		
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream
				("/res/tBAA/bgwave.mid");
			bgMusic = Manager.createPlayer(in, "audio/midi");
			// A loop count of -1 makes the MIDI track repeat until it is stopped.
			bgMusic.setLoopCount(-1);
			bgMusic.prefetch();
			bgMusic.realize();
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			try { if (in != null) in.close(); } catch (IOException e) { }
		}
	}
	
	/**开始加载，并创建线程**/
	private void startLoading() {
		// Loading runs on its own thread, so the timer keeps painting the loading screen. The
		// screen is created before state becomes 2, because drawDefault draws it from then on.
		try {
			loadingScreen = new SplashScreen(this);
			state = 2;
			new Thread(loadingScreen).start();
		} catch (Exception ex) { ex.printStackTrace(); }
	}
	
	/**画面进入**/
	private void enterTitle() {
		initTitle();
		// The state becomes 1 before the logo starts, so drawDefault already routes frames to
		// logoScreen.
		state = 1;
		logoScreen.start();
	}
	
	public final void enterTitleMenu() {
		state = 3;
		// titleMenu must already exist from initTitleMenu. This method also reloads the assets
		// that handleCommand and HelpScreen free or need again.
		titleMenu.loadAssets();
	}
	
	public final void enterScene() {
		state = 4;
	}
	
	public final void enterEnding() {
		state = 5;
	}
	
	/**状态改变**/
	public final void setState(int newState) {
		// Values outside 1 to 5 match no case and leave the state unchanged.
		switch (newState) {
		case 1: enterTitle();		        break;
		case 2: startLoading();				break;
		case 3: enterTitleMenu();					break;
		case 4: enterScene();				break;
		case 5: enterEnding();				break;
		}
	}
	
	public abstract void onEvent(int keyCode);
	
	public final void onTick(int tick, int pause) {
		// Tick 0 triggers a repaint, ticks 1 to 4 are ignored, and any other value goes to onEvent
		// as a key code.
		switch (tick) {
		case 0: repaint(); break;
		case 1: break;
		case 2: break;
		case 3: break;
		case 4: break;
		default: onEvent(tick);
		}
	}
	
	/**
	 * All four menu screens receive every action. initTitleMenu, initHelp and initAbout must have run
	 * first, or this throws on a null screen. HelpScreen ignores the action unless it is visible.
	 */
	public final void updateAll(int action) {
		  
		// 标题菜单的控制
		titleMenu.handleInput(action);
		
		// 音效选项控制
		musicScreen.handleInput(action);
		
		// 游戏帮助控制
		helpScreen.handleKey(action);
		
		// 关于界面控制
		aboutScreen.handleBack(action);
		
		
	}
	
	/**按键事件响应**/
	public abstract void onKeyPress(int keyCode);	
	
	public abstract void onKeyRelease(int keyCode);
	
	public abstract void onSelect();
	
	public void keyReleased(int keyCode) {
		super.keyReleased(keyCode);
		onKeyRelease(keyCode);
	}
	
	public void keyPressed(int keyCode) {		
		super.keyPressed(keyCode);
		// States 2 and 3 share the menu path through fall-through, and in state 1 key presses do
		// nothing beyond the superclass handling.
		switch (state) {
		case 1: break;
		case 2: 
		case 3: updateAll(keyCode); break;
		case 4: onKeyPress(keyCode); break;
		case 5: onSelect();
		}
	}
	
    public final void handleCommand(int action) {
        switch (action) {
        // Title menu assets are freed before the scene starts, and enterTitleMenu must load them
        // again to return.
        case 0: 
        	titleMenu.hide();
        	titleMenu.releaseAssets();
        	startNewGame(); 
        	setState(4); 
        	break;
		case 1: titleMenu.startLoading();		     		break;
		case 2: titleMenu.hide();	musicScreen.show();	break;
		case 3: titleMenu.hide();	helpScreen.show();		break;
		case 4: titleMenu.hide();	aboutScreen.show();		break;
        // notifyDestroyed does not call destroyApp, so destroyApp is called by hand first to stop
        // and close the music.
        case 5: midlet2.destroyApp(true);
        		midlet2.notifyDestroyed();  				break;
        }
    }
	
	public abstract void startNewGame();
	public abstract void loadSavedGame();
	
	public abstract boolean hasSave();
	
	public final void drawDefault(Graphics g, int tick) {
		
		g.setClip(0, 0, screenWidth, screenHeight);
		
		// In state 3 the title menu is drawn first, and the help, about and music screens are
		// drawn over it. Each of those screens returns early while it is hidden.
		switch (state) {
		case 1: logoScreen.draw(g, tick); break;
		case 2: loadingScreen.draw(g, tick); break;
		case 3: 
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0x000000);
			titleMenu.draw(g, tick);
			helpScreen.draw(g, tick);
			aboutScreen.draw(g, tick);
			musicScreen.draw(g, tick);
			break;
		case 4: paintScene(g, tick); break;
		case 5: paintEnding(g, tick);
		}
	}
	
	public void hideNotify() { super.hideNotify(); }
	public void showNotify() { super.showNotify(); }
	
	/**播放或停止背景音乐**/
	public final void setMusic(boolean switch2) {
		// musicOn keeps the request even if the player cannot be built. Turning the music off
		// closes the player and clears it to null, so the next call with true builds a new one
		// through playBgMusic.
		musicOn = switch2;
		if (musicOn) {
			if (bgMusic == null) playBgMusic();
			// bgMusic stays null when playBgMusic failed, and then nothing plays.
			if (bgMusic != null) {
				try {
					bgMusic.start();
				} catch (MediaException ex) {}
			}
		} else {
			if (bgMusic != null) {
				try {
					bgMusic.stop();
				} catch (MediaException me) { }
				bgMusic.close();
			} 
			bgMusic = null;
		}
	}
	
	/**划出游戏场景**/
	public abstract void paintScene(Graphics g, int tick);
	
	/**划出通关画面**/
	public abstract void paintEnding(Graphics g, int tick);
	
}
