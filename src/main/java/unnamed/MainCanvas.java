/*
 * Sets up the game engine once, when the canvas is built, and on each update picks which engine
 * screen the canvas shows. A screen is shown when its level is 0 or equals the engine's
 * pendingState; otherwise the engine takes that screen's level and flow state and screen 1 is
 * shown instead. render only hands the frame's Graphics to the painter. onStart and onStop resume
 * or pause the current screen, and stopping also saves options when a screen is shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import kr.co.dranevel.me.framework.MMIDlet;

public final class MainCanvas extends unnamed.GameCanvas {
 public static unnamed.MainCanvas instance;
 private GameEngine engine;
 /**
  * -1 means no override; getWidth and getHeight then report the real canvas size.
  */
 public static int overrideWidth = -1;
 public static int overrideHeight = -1;

 public MainCanvas() 
 {
  super(70, -1, -1);
  instance = this;
  engine = GameEngine.getInstance();
  engine.initialize(super.screenWidth, super.screenHeight);
  engine.setFlowState(2);
  GameEngine.reseedRandom();
 }
 
 public final void render(final Graphics g) {
  engine.painter.graphics = g;
 }

 public final void update() {
  if (engine.isScreenReady()) {
   final Screen currentScreen = engine.getCurrentScreen();
   if (!this.canAdvance(currentScreen)) {
    engine.level = currentScreen.level;
    engine.setFlowState(currentScreen.flowState);
    engine.getCurrentScreen();
    super.setScreen(engine.getScreen(1));
   }
   else {
    super.setScreen(currentScreen);
   }
  }
 }
 
 private boolean canAdvance(final Screen screen) {
	 return  (screen.level == 0) || (screen.level == engine.pendingState);
 }

 public static MMIDlet getMidlet() {
  return ((GameCanvas) MainCanvas.instance).midlet;
 }

 public static String getDemoProperty() {
  return ((MIDlet) ((GameCanvas) MainCanvas.instance).midlet).getAppProperty("C2M-Demo");
 }

 public final void onStart() {
  // Marks the screen to be drawn whole again after the application comes back from a pause.
  Config.repaintNeeded = true;
  if (super.currentScreen != null) {
   super.currentScreen.resume();
  }
 }

 public final void onStop() {
  if (super.currentScreen != null) {
   super.currentScreen.pause();
   engine.optionStore.save();
  }
 }

 public final int getWidth() {
  if (MainCanvas.overrideWidth != -1) {
   return MainCanvas.overrideWidth;
  }
  return super.getWidth();
 }

 public final int getHeight() {
  if (MainCanvas.overrideHeight != -1) {
   return MainCanvas.overrideHeight;
  }
  return super.getHeight();
 }
}
