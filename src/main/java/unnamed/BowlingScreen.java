/*
 * Drives a bowling match screen as a tick-based state machine. Key handlers and tick logic write
 * the wanted state into nextState, and onTick applies it through setState at the start of the next
 * tick before running that state's step; onPaint then draws for the current state. A throw passes
 * from aiming in ShotController (state 1) to the roll in GameBoard (state 2), an optional result
 * animation (3) or tip panel (9), the scoreboard (5) and the turn change (6), with state 8 as the
 * end menu. Overlays for the info dialog, cheat menu, pause menu and timed message are checked
 * before the state in both key and paint handling.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class BowlingScreen extends HudPanel {

	/**
	 * Set by each constructor call, so it refers to the most recently built screen.
	 */
	public static BowlingScreen instance;

	// Per tip group: first string id and number of variants.
	private byte[][] armLengths = { { 1, 4 }, { 5, 3 }, { 8, 3 }, { 11, 3 }, { 14, 3 }, { 17, 4 }, { 21, 5 }, { 26, 3 } };

	/**
	 * Template that initPinMask copies into pinMask, one row per tip group in armLengths and one
	 * entry per variant index. A true entry keeps throwBall from opening the tip panel for that
	 * variant. Entries at or past a group's variant count are true, so row 1 (three variants) has
	 * indices 3 and 4 set, while row 6 (five variants) has none set.
	 */
	private boolean[][] defaultPinMask = {
			{ false, false, false, false, true }, 
			{ false, false, false, true, true },
			{ false, false, false, true, true }, 
			{ false, false, false, true, true },  
			{ false, false, false, true, true }, 
			{ false, false, false, false, true }, 
			{ false, false, false, false, false },
			{ false, false, false, true, true } 
			};

	/**
	 * Builds the shot in state 1; its aim, power and spin values feed GameBoard.begin when aiming
	 * ends.
	 */
	private ShotController aim;
	/**
	 * Runs and draws the roll in state 2; its shape bits also drive the pin rows drawn on the
	 * lane.
	 */
	private GameBoard roller;

	/**
	 * The constructor creates both slots; only the first playerCount are initialized and used in a
	 * round.
	 */
	public static Player[] players = new Player[2];

	/**
	 * Taken from screen.eventData when a roll ends with a result code, then stepped in state 3;
	 * when it is null, state 3 goes straight to the scoreboard.
	 */
	public EventData animation;

	/**
	 * Game mode stored by startRound. Modes 4, 5 and 6 keep the same player and go to the turn
	 * change after every roll, mode 7 re-rolls unfinished frames, and mode 8 ends a player after
	 * nine counted rolls.
	 */
	private int mode;
	private byte state;
	/**
	 * -1 means no pending change. Code asks for a new state through this field, and onTick
	 * applies it at the start of the next tick.
	 */
	private byte nextState;
	/**
	 * Ticks since the last setState or startRound. States 3, 5, 8 and 9 ignore keys until it
	 * passes 5, and drawNumber uses it as a countdown.
	 */
	private int tickCount;
	/**
	 * Set by lock() from paint code and cleared by setState, startRound, throwBall, endTurn,
	 * clearMessage and the pause menu scoreboard page; drawTipPanel paints only while it is clear
	 * and then locks itself.
	 */
	private boolean locked;

	/**
	 * Read from engine.countItems on each startRound; currentPlayer cycles modulo this value.
	 */
	private int playerCount;
	private int currentPlayer;

	/**
	 * Per-player roll counters used only in mode 8; reaching 9 marks that player done.
	 */
	private int[] frameCounts = new int[2];
	/**
	 * Scratch positions of one player's ten frame cells, refilled by each drawPlayerInfo2 call:
	 * indices 0 to 4 lie in the top row and 5 to 9 in the bottom row.
	 */
	private int[] pinX = new int[10];
	private int[] pinY = new int[10];

	/**
	 * Height of the tiled middle part of the image scoreboard, recomputed on every drawScoreBoard
	 * call.
	 */
	private int boardBodyHeight;

	/**
	 * Working copy of defaultPinMask; throwBall sets an entry once its tip is shown, so each
	 * variant shows at most once until initPinMask runs again.
	 */
	private boolean[][] pinMask;

	/**
	 * Tip group chosen by throwBall; group 0 makes drawTipPanel show the still pieces instead of
	 * stepping the roll.
	 */
	private byte pinRow;
	/**
	 * String id of the tip text: the group's first id plus the random variant index.
	 */
	private byte pinSlot;
	/**
	 * State to return to when the tip panel in state 9 closes by key or countdown.
	 */
	private byte afterState;
	private boolean ballMoving;

	private int limitX;
	private int limitY;
	private int ballX;
	private int ballY;
	private int velocityX;
	private int velocityY;
	private short pinBits;

	/**
	 * When true, handleKey and onPaint serve the pause menu, and onTick skips the state step and
	 * the message timer.
	 */
	public boolean showingMenu;
	/**
	 * Pause menu page: 0 lists the items, 2 shows the scoreboard until back is pressed.
	 */
	private byte menuState;
	private byte menuCursor;
	/**
	 * Cursor of the end menu in state 8; setState resets it to 0.
	 */
	private byte choice;

	/**
	 * Chooses the end menu title in modes 4 and 5; taken from side flag 0 at the turn change and
	 * kept across a resumed round.
	 */
	private boolean canContinue;
	/**
	 * Copied from engine.isLocked on each startRound. When false, drawNumber countdowns never
	 * fire, drawAimGuide draws nothing, and the pause menu has one item fewer.
	 */
	private boolean isHuman;
	/**
	 * True for a round started from end menu choice 1. It presets the first throw for humans,
	 * makes every turn change apply scores, and in mode 6 sends the turn change to the end menu.
	 */
	private boolean resume;

	private boolean messageVisible;
	/**
	 * Number of ticks the message stays up; tickMessage counts against it.
	 */
	private int messageDuration;
	private int messageTicks;
	private String messageText;

	/**
	 * Debug-only switches read from application properties in onEnter: cheatEnabled allows the
	 * cheat menu, spareEnabled feeds preset racks from numbered SPARE_ properties starting at
	 * spareStart, and an aiLevel above zero makes every player aim by AI at that level.
	 */
	private boolean cheatEnabled;
	private boolean spareEnabled;
	private boolean cheatMenu;
	private int spareStart;
	private int aiLevel;
	/**
	 * Offset of the scoreboard as it slides in during state 5, passed to drawScoreBoard as its y;
	 * setState zeroes both fields so the slide restarts each time state 5 is entered.
	 */
	private int slideX;
	private int slideSpeed;

	private StatusBar statusBar;
	/**
	 * When true, the status bar dialog owns keys and paint, with menuText drawn under it.
	 */
	private boolean showingInfo;

	private String menuText = "";
	/**
	 * Guards the one-time scaling of Config positions in startRound; scaling again on a later
	 * round would scale values that are already scaled.
	 */
	private boolean layoutDone = false;

	public BowlingScreen() {
		instance = this;

		// Compact layouts overwrite these Config sizes before the controllers are built.
		if (Config.compactLayout) {
			Config.maxSpin = 7;
			Config.guideTop = 130;
			Config.guideLeft = 27;
			Config.guideWidth = 87;
			Config.arrowY = 33;
			Config.arrowX = 78;
			Config.meterY = 101;
			Config.meterX = 72;
			Config.meterWidth = 100;
			Config.meterHeight = 120;
		}

		aim = new ShotController();
		roller = new GameBoard();
		players[0] = new Player();
		players[1] = new Player();
		// Starts with no message, a zero tick count and the panel unlocked.
		clearMessage();
		resetTicks();
		unlock();
	}

	public final void onEnter() {
		// Clears every overlay and debug switch so a re-entered screen starts plain.
		showingInfo = false;

		showingMenu = false;
		cheatEnabled = false;
		spareEnabled = false;
		aiLevel = 0;
		// Only debug builds read the properties. PLAY_AS_AI_LEV is capped at 16, and when SPARE_ON
		// is present SPARE_START_NUM must also hold a number for Integer.parseInt.
		if (GameEngine.isDebug()) {
			String prop;

			prop = ((MIDlet) MainCanvas.getMidlet()).getAppProperty("CHEAT_ON");
			if (prop != null) {
				cheatEnabled = prop.equals("on");
			}

			prop = ((MIDlet) MainCanvas.getMidlet()).getAppProperty("PLAY_AS_AI_LEV");
			if (prop != null) {
				aiLevel = Integer.parseInt(prop);
				if (aiLevel > 16)
					aiLevel = 16;
			}

			prop = ((MIDlet) MainCanvas.getMidlet()).getAppProperty("SPARE_ON");
			if (prop != null) {
				spareEnabled = prop.equals("on");
				spareStart = Integer.parseInt(((MIDlet) MainCanvas.getMidlet()).getAppProperty("SPARE_START_NUM"));
			}
		}

		cheatMenu = false;
		GameEngine.noBonus = false;
		statusBar = super.engine.statusBar;
		// Order matters: startRound sets mode, which throwBall reads, and initPinMask must reset
		// the masks before throwBall checks them. With fresh masks the group-0 tip opens (state 9,
		// then state 0) exactly when vibration is on and the mode is 2 or 3; otherwise state 0 is
		// requested directly.
		startRound(super.engine.gameMode, false);
		initPinMask();
		throwBall((byte) 0, (byte) 0);
		options.load();
		options.play(4);
	}

	/**
	 * Prepares a round: stores the mode and flags, resets each active player from the engine's
	 * items, frame count and flags, clears the tick count and lock, refreshes image sizes and runs
	 * the one-time layout scaling.
	 */
	private void startRound(int mode, boolean resumeFlag) {
		this.mode = mode;
		isHuman = super.engine.isLocked;
		resume = resumeFlag;
		GameEngine.setRandomEnabled(true);

		// A resumed round keeps canContinue from the previous end menu.
		if (resume == false)
			canContinue = false;

		currentPlayer = 0;
		super.engine.setSideFlag((byte) 0, false);
		super.engine.setSideFlag((byte) 1, false);
		playerCount = super.engine.countItems();

		for (int i = 0; i < playerCount; i++) {
			players[i].initialize(super.engine.getItem((byte) i), super.engine.frameCount, super.engine.flags);
			frameCounts[0] = 0;
			frameCounts[1] = 0;
		}
		resetTicks();
		unlock();

		// Image sizes are read every round, before the one-time block that uses laneHeight.
		Config.laneHeight = screen.lane.getHeight();
		Config.meterImageHeight = screen.power.getHeight();
		Config.laneWidth = screen.lane.getWidth();

		if (layoutDone == false) {
			// Centers the lane vertically and stores its bottom edge; with height 320 and lane
			// height 280, (320 - 280) >> 1 is 20 and laneBottom is 300. Subtraction binds before
			// the shift.
			Config.laneBottom = super.engine.painter.height - (super.engine.painter.height - Config.laneHeight >> 1);
			Config.footerY = super.engine.painter.height - Config.headerHeight;

			// Each value is scaled in place, so this block must run only once; layoutDone ensures
			// that.
			Config.throwMarkerX = Config.scale(Config.throwMarkerX);
			Config.throwMarkerY = Config.scale(Config.throwMarkerY);
			Config.miniRackX = Config.scale(Config.miniRackX);
			Config.miniRackY = Config.scale(Config.miniRackY);
			Config.miniRackSpacing = Config.scale(Config.miniRackSpacing);
			Config.miniRackRowStep = Config.scale(Config.miniRackRowStep);
			Config.rackX = Config.scale(Config.rackX);
			Config.rackY = Config.scale(Config.rackY);
			Config.rackSpacing = Config.scale(Config.rackSpacing);

			layoutDone = true;
		}
	}

	private void resetTicks() {
		tickCount = 0;
	}

	private void tick() {
		tickCount++;
	}

	/**
	 * Runs at the start of each tick, so a change asked for during key handling, painting or the
	 * previous tick takes effect here, before the new state's step.
	 */
	private void flushPendingState() {
		if (nextState != -1) {
			setState(nextState);
		}
	}

	/**
	 * Every state change clears the pending request and resets the end menu cursor, tick count,
	 * lock and scoreboard slide.
	 */
	private void setState(byte stateId) {
		state = stateId;
		nextState = -1;
		choice = 0;

		// Entering the end menu clears both side flags.
		if (stateId == 8) {
			super.engine.setSideFlag((byte) 0, false);
			super.engine.setSideFlag((byte) 1, false);
		}

		resetTicks();
		unlock();
		slideX = 0;
		slideSpeed = 0;
	}

	private boolean isReady() {
		if (locked == false)
			return true;

		return false;
	}

	private void lock() {
		locked = true;
	}

	private void unlock() {
		locked = false;
	}

	/**
	 * Copies defaultPinMask row by row into new arrays, so marking shown tips never alters the
	 * template.
	 */
	private void initPinMask() {
		pinMask = null;
		pinMask = new boolean[defaultPinMask.length][];
		for (int i = 0; i < defaultPinMask.length; i++) {
			pinMask[i] = new boolean[defaultPinMask[i].length];
			for (int j = 0; j < defaultPinMask[i].length; j++) {
				pinMask[i][j] = defaultPinMask[i][j];
			}
		}
	}

	/**
	 * Picks a random variant of the tip group and records it. Example: group 1 is {5, 3}; a random
	 * value of 7 gives index 7 % 3 = 1 and string id 6. The tip panel (state 9, returning to
	 * nextAnim) opens only if vibration is on, the variant was not shown yet and the mode is 2 or
	 * 3; otherwise nextAnim is requested directly.
	 */
	private void throwBall(byte pinIndex, byte nextAnim) {
		int slotCount = GameEngine.nextRandom() % armLengths[pinIndex][1];

		pinRow = pinIndex;
		afterState = nextAnim;
		pinSlot = (byte) (armLengths[pinIndex][0] + slotCount);

		if (super.engine.isVibrateOn() && pinMask[pinIndex][slotCount] == false && (mode == 2 || mode == 3)) {
			// Marks the variant as shown for the rest of the round.
			pinMask[pinIndex][slotCount] = true;
			nextState = 9;
		} else {
			nextState = nextAnim;
		}

		unlock();
	}

	/**
	 * Opens (true) or closes (false) the pause menu, always on its item list with the cursor at
	 * the top.
	 */
	private void endTurn(boolean flag) {
		showingMenu = flag;
		menuState = 0;
		menuCursor = 0;
		unlock();
	}

	/**
	 * Translates the key through getGameAction and mapKeyCode and hands the result to handleKey as
	 * both action and key code; handleKey always returns true.
	 */
	public final boolean onKeyPressed(int keyCode) {
		int action = ((GameCanvas) MainCanvas.instance).getGameAction(keyCode);
		int key = mapKeyCode(action, keyCode);
		boolean stateSwitched = handleKey(key, key);
		return stateSwitched;
	}

	/**
	 * Key releases matter only while aiming, where ShotController decides the result.
	 */
	public final boolean onKeyReleased(int keyCode) {
		int action = ((GameCanvas) MainCanvas.instance).getGameAction(keyCode);
		int key = mapKeyCode(action, keyCode);
		return canAct(key);
	}

	/**
	 * Scales the aim power by the player's first stat in tenths, subtracts one and clamps to 0..9.
	 * Example: power 8 with stat 6 gives 48 / 10 = 4, then 3; power 20 with stat 10 gives 19,
	 * clamped to 9.
	 */
	public static int calcHitLeft(int power, Player player) {
		int result = power * player.contestant.firstStat / 10;
		result--;

		if (result < 0) {
			result = 0;
		} else if (result >= 10) {
			result = 9;
		}

		return result;
	}

	/**
	 * Scales the aim angle by the second stat in tenths, pushes any nonzero result one step
	 * further from zero, and clamps to plus or minus maxSpin - 1. Example: angle -5 with stat 7
	 * gives -35 / 10 = -3 (Java division truncates toward zero), then -4; with maxSpin 7 the limit
	 * is 6. Zero stays zero.
	 */
	public static int calcHitRight(int power, Player player) {
		int result = power * player.contestant.secondStat / 10;

		if (result < 0) {
			result--;
		} else if (result > 0) {
			result++;
		}

		if (result >= Config.maxSpin) {
			result = Config.maxSpin - 1;
		} else if (result <= -Config.maxSpin) {
			result = -(Config.maxSpin - 1);
		}

		return result;
	}

	/**
	 * Routes a key by priority: info dialog, spare practice (which swallows keys), cheat menu,
	 * pause menu, a visible message, the back action, then the current state. Only the first
	 * matching layer sees the key, and the method always reports it consumed.
	 */
	private boolean handleKey(int action, int keyCode) {
		boolean consumed = true;

		if (showingInfo) {
			byte statusAction;
			statusAction = statusBar.handleKey(mapKeyCode(action, keyCode));
			// A status bar result of 1 confirms and 0 closes the dialog; both confirm paths set
			// GameEngine.noBonus, which makes onPaint draw nothing.
			if (statusAction == 1) {
				if (mode == 3) {
					super.engine.checkFlowStep(105);
					GameEngine.noBonus = true;
					showingInfo = false;
				} else {
					super.engine.tickFlow();
					GameEngine.noBonus = true;
					showingInfo = false;
				}
			} else if (statusAction == 0) {
				showingInfo = false;
			}

			return consumed;
		}

		if (spareEnabled == true) {
			return consumed;
		}
		if (cheatMenu) {
			// Back closes the menu, but the shot below is still prepared and the switch still runs
			// for this key.
			if (action == -8) {
				cheatMenu = false;
			}

			String scoreStr = new String();
			scoreStr = null;
			Player player = players[currentPlayer];

			// Every key while the menu is open starts the roller with the current aim values, so
			// options 1 and 2 have a prepared roll to finish in state 2.
			int powerX = aim.aimX;
			int powerY = aim.angle;
			int power = aim.getPowerLevel();
			int angle = aim.spin;

			int x = aim.getXAt(powerX);
			int y = aim.getYAt(powerX);
			int spinX = aim.predictX(powerX, angle);
			int spinY = ShotController.getGroundOffset();

			roller.begin(x, y, spinX, spinY, (byte) power, powerY);

			// Keys 49 to 56 are the characters '1' to '8', matching the numbered lines
			// drawCheatMenu shows: 1 sets the landed shape to 0, 2 to the current shape, and 3 to
			// 8 load CHEAT_SCORE_0 to CHEAT_SCORE_5 as the player's score and jump to the
			// scoreboard.
			switch (action) {
			case 49:
				cheatMenu = false;
				roller.setLanded((short) 0);
				nextState = 2;
				break;
			case 50:
				cheatMenu = false;
				roller.setLanded(roller.shape);
				nextState = 2;
				break;
			case 51:
				cheatMenu = false;
				scoreStr = ((MIDlet) MainCanvas.getMidlet()).getAppProperty("CHEAT_SCORE_0");
				player.setScore(Integer.parseInt(scoreStr));
				nextState = 5;
				break;
			case 52:
				cheatMenu = false;
				scoreStr = ((MIDlet) MainCanvas.getMidlet()).getAppProperty("CHEAT_SCORE_1");
				player.setScore(Integer.parseInt(scoreStr));
				nextState = 5;
				break;
			case 53:
				cheatMenu = false;
				scoreStr = ((MIDlet) MainCanvas.getMidlet()).getAppProperty("CHEAT_SCORE_2");
				player.setScore(Integer.parseInt(scoreStr));
				nextState = 5;
				break;
			case 54:
				cheatMenu = false;
				scoreStr = ((MIDlet) MainCanvas.getMidlet()).getAppProperty("CHEAT_SCORE_3");
				player.setScore(Integer.parseInt(scoreStr));
				nextState = 5;
				break;
			case 55:
				cheatMenu = false;
				scoreStr = ((MIDlet) MainCanvas.getMidlet()).getAppProperty("CHEAT_SCORE_4");
				player.setScore(Integer.parseInt(scoreStr));
				nextState = 5;
				break;
			case 56:
				cheatMenu = false;
				scoreStr = ((MIDlet) MainCanvas.getMidlet()).getAppProperty("CHEAT_SCORE_5");
				player.setScore(Integer.parseInt(scoreStr));
				// Option 8 also zeroes the other player's score; with currentPlayer 0 that is
				// player 1, otherwise player 0.
				int p = 0;
				if (currentPlayer == 0) {
					p = 1;
				}
				players[p].setScore(0);
				nextState = 5;
				break;
			default:
				break;
			}

		}

		else if (showingMenu) {
			if (menuState == 0) {
				// Six items in human games and five otherwise, matching drawPauseMenu.
				int itemCount = 5;
				itemCount++;
				if (!isHuman)
					itemCount--;

				if (action == 50) {
					// Adding itemCount - 1 steps back with wraparound: from 0 with six items the
					// cursor goes to 5.
					menuCursor = (byte) ((menuCursor + itemCount - 1) % itemCount);

					// In game modes 4, 5 and 6 item 1 is hidden, so the cursor steps over it in
					// the direction it was moving.
					if (menuCursor == 1 && (super.engine.gameMode == 4 || super.engine.gameMode == 5 || super.engine.gameMode == 6)) {
						menuCursor -= 1;
					}

				} else if (action == 56) {
					menuCursor = (byte) ((menuCursor + 1) % itemCount);

					if (menuCursor == 1 && (super.engine.gameMode == 4 || super.engine.gameMode == 5 || super.engine.gameMode == 6)) {
						menuCursor += 1;
					}
					
				} else if (action == -8) {
					endTurn(false);
				} else if (action == 53) {
					// Item 0 resumes, 1 opens the scoreboard page, 2 toggles and saves sound, 3
					// hands the canvas to a ListMenu whose parentScreen is this screen, and 4
					// opens the status bar dialog.
					if (menuCursor == 0) {
						endTurn(false);
					} else if (menuCursor == 1) {
						menuState = 2;
						unlock();
					} else if (menuCursor == 2) {
						super.engine.toggleSound();
						super.engine.saveOptions();
					} else if (menuCursor == 3) {
						this.options.lastActivity = -1L;
						ListMenu listMenu = new ListMenu();
						listMenu.parentScreen = this;
						listMenu.loadItems();
						((GameCanvas) MainCanvas.instance).currentScreen = listMenu;
					} else if (menuCursor == 4) {
						// Setting showingInfo sends the next keys to the statusBar branch at the
						// top of this method.
						statusBar.showDialog(this, null, Strings.get(342), (byte) 1, (byte) 0);
						menuText = Strings.get(343);
						showingInfo = true;
					}
				}
			} else if (menuState == 2) {
				if (action == -8) {
					menuState = 0;
				}
			}
		}

		else if (messageVisible) {
			// Any key dismisses the message; clearMessage also unlocks.
			clearMessage();
		}

		else if (action == -8) {
			// Back opens the pause menu in every state except the end menu.
			if (state != 8)
				endTurn(true);
		}

		else {
			switch (state) {
			case 1:
				// Key 57 ('9') opens the cheat menu when it is enabled; the key is still passed to
				// the aimer.
				if (action == 57 && cheatEnabled) {
					cheatMenu = true;
				}
				aim.onKeyDown(action);
				break;
			case 2:
				if (action == 57 && cheatEnabled) {
					cheatMenu = true;
				}

				roller.onKey(action);
				break;
			case 3:
				// Fire skips the result animation only after five ticks in this state.
				if (tickCount > 5 && action == 53) {
					nextState = 5;
				}
				break;
			case 5:
				// While HudPanel.visible is set and the current player's frame is 3, any key
				// switches the engine flow to 113.
				if (HudPanel.visible && players[currentPlayer].frame == 3 && players[currentPlayer] != null) {
					super.engine.setFlowState(113);
				}

				if (tickCount > 5 && action == 53) {
					nextState = 6;
				}
				break;
			case 8:
				// The end menu waits five ticks. Mode 5 has two choices: 0 restarts the round with
				// fresh tip masks, and 1 hands control back to the engine flow.
				if (tickCount > 5) {
					if (mode == 5) {
						if (action == 53) {
							if (choice == 0) {
								startRound(mode, false);
								initPinMask();
							} else {
								super.engine.checkFlowReady();
							}

							nextState = 0;
						} else if (action == -8) {
							super.engine.checkFlowReady();
						} else if (action == 50) {
							choice = (byte) ((choice + 2 - 1) % 2);
						} else if (action == 56) {
							choice = (byte) ((choice + 1) % 2);
						}
						break;
					}

					// Other modes have three choices: 0 restarts, 1 restarts as a resumed round
					// with message 187 for 15 ticks and random mode set to compactLayout, and 2
					// advances the engine flow. Each choice requests state 0.
					if (action == 53) {
						if (choice == 0) {
							startRound(mode, false);
							initPinMask();
						} else if (choice == 1) {
							startRound(mode, true);
							initPinMask();

							showMessage(Strings.get(187), 15);
							GameEngine.setRandomEnabled(Config.compactLayout);
						} else {
							super.engine.tickFlow();
						}

						nextState = 0;
					} else if (action == -8) {
						super.engine.checkFlowReady();
					} else if (action == 50) {
						// Steps back with wraparound: from 0 with three choices the cursor moves
						// to 2.
						choice = (byte) ((choice + 3 - 1) % 3);
					} else if (action == 56) {
						choice = (byte) ((choice + 1) % 3);
					}
				}
				break;
			case 9:
				// The tip panel closes on any key after five ticks, returning to afterState.
				if (tickCount > 5) {
					nextState = afterState;
				}
				break;
			default:
				break;
			}
		}
		return consumed;
	}

	private boolean canAct(int key) {
		if (state == 1) {
			return aim.onKeyUp();
		}

		return false;
	}

	/**
	 * Each tick applies the pending state first, then runs the current state's step unless the
	 * pause or cheat menu is open; the message timer also stops while a menu is open.
	 */
	public final void onTick() {
		super.onTick();
		tick();
		flushPendingState();

		if (showingMenu == false && cheatMenu == false) {
			Player player = players[currentPlayer];
			switch (state) {
			case 0:
				// A finished player skips straight to the turn change.
				if (player.done) {
					nextState = 6;
					break;
				}

				boolean aimReset = false;
				// Only while the engine's tick count is below 1 does it bump that count and ask
				// the aimer to reset; the player label is shown only when no reset happened.
				if (super.engine.tickCount < 1) {
					super.engine.incrementTick();
					aimReset = true;
				}
				aim.start(aimReset);

				// Spare practice reads SPARE_<n> properties in turn: with spareStart 3 it reads
				// SPARE_3, advances to 4 and shows "SPARE : 3". The first missing key ends spare
				// practice and falls back to the player's own starting rack.
				if (spareEnabled == true) {
					String key = new StringBuffer().append("SPARE_").append(spareStart++).toString();
					String masks = ((MIDlet) MainCanvas.getMidlet()).getAppProperty(key);
					if (masks == null) {
						spareEnabled = false;
						roller.setShape(player.startRoll);
					} else {
						roller.setShape(parseSpareMask(masks));
						showMessage(new StringBuffer().append("SPARE : ").append(spareStart - 1).toString(), 20);
					}
				} else {
					roller.setShape(player.startRoll);
				}

				if (aimReset == false) {
					updatePlayerLabel();
				}

				// Aim setup by priority: a debug AI level drives every player, a computer player
				// aims at its own level, and a human in a resumed round or spare practice starts
				// on throw 1, with modes 6 and 4 presetting the aim from a stored shot.
				if (aiLevel != 0) {
					aim.setLaunchState(player, roller.shape, aiLevel, resume);
				} else if (player.isComputer()) {
					aim.setLaunchState(player, roller.shape, player.getLevel(), false);
				} else if (resume == true || spareEnabled == true) {
					player.currentThrow = 1;

					if (super.engine.gameMode == 6) {
						aim.setStateFromShot(player, UpgradeMenu.selectedSlot);
					} else if (super.engine.gameMode == 4) {
						aim.setStateFromShot(player, 5);
					}
				}

				nextState = 1;
				break;
			case 1:
				// update returning false means aiming has finished; the gathered values start the
				// roll.
				if (aim.update() == false) {
					int index = aim.aimX;
					int speed = aim.angle;
					int power = aim.getPowerLevel();
					int angle = aim.spin;
					int x = aim.getXAt(index);
					int y = aim.getYAt(index);
					int spin = aim.predictX(index, angle);
					int randomSpin = ShotController.getGroundOffset();
					// Only a human's raw angle and power pass through the player's stats; computer
					// and debug AI shots are used as aimed.
					if (spareEnabled == false && aiLevel == 0 && player.isComputer() == false) {
						speed = calcHitRight(aim.angle, player);
						power = calcHitLeft(aim.getPowerLevel(), player);
					}

					roller.begin(x, y, spin, randomSpin, (byte) power, speed);

					nextState = 2;

					if (player.isComputer()) {
						aim.restore();
					}
				}
				break;
			case 2:
				// The ball position advances on every tick of the roll, before the roller's own
				// update.
				advanceAnimation();

				// update returning false means the roll is over and its result is recorded.
				if (roller.update() == false) {
					int mode = this.mode;
					// Spare practice is handled as mode 4: only the pin mask is stored, and the
					// frame does not advance.
					if (spareEnabled)
						mode = 4;
					switch (mode) {
					case 4:
					case 5:
					case 6:
						player.setPinMask(roller.landedMask);
						if (!spareEnabled)
							player.advanceFrame();

						nextState = 6;
						break;
					default:
						// Other modes store locked pieces, bonus and landed mask before the mode 7
						// re-roll check.
						player.setLocked(roller.getPieceCount());
						player.setBonus((int) roller.getActiveCount());
						player.setPinMask(roller.landedMask);

						// In mode 7, unfinished throws in the current frame that are not 10 are
						// cleared (not thrown), so the frame is thrown again at the full rack.
						if (this.mode == 7 && player.frameComplete() == false) {
							// The last frame (index 9) allows three throws. The others allow two.
							// Walking back from the last, currentThrow ends at the first cleared.
							int throwLimit = player.frame == 9 ? 3 : 2;
							// Example for frame 9 with results 10, 7 and -1: index 2 and index 1
							// are cleared, index 0 is kept, and currentThrow ends at 1.
							for (int throwIdx = throwLimit - 1; throwIdx >= 0; throwIdx--) {
								if (player.getPinResult(player.frame, throwIdx) != 10) {
									player.currentThrow = throwIdx;

									player.setCell(player.frame, throwIdx, -1);
									player.setCellBonus(player.frame, throwIdx, 0);
								}
							}
							// The cleared throws start again from the engine's rack flags.
							player.startRoll = super.engine.flags;
						}

						// A result code from 0 to 4 picks the animation sequence and its timing;
						// codes 2, 3 and 4 also add one to the contestant's wins.
						if (player.lastResult() != -1) {
							animation = this.screen.eventData;
							if (animation != null) {
								byte resultCode = (byte) player.lastResult();
								
								animation.selectSequence(resultCode);
								switch (resultCode) {
								case 0: animation.setTiming(9, 11); break;
								case 1: animation.setTiming(0, 12); break;
								case 2: animation.setTiming(0, 13); break;
								case 3: animation.setTiming(8, 14); break;
								case 4: animation.setTiming(4, 15); break;
								default: break;
								}
								
								animation.rewind();
							}

							if (player.lastResult() == 2 || player.lastResult() == 3 || player.lastResult() == 4)
								player.contestant.wins += 1;

							// When the random draw modulo 10 is above 5, a tip from the group
							// mapped from the result (0 to 7, 1 to 5, 2 to 1, 3 to 2, 4 to 3) is
							// offered first and returns to the animation state 3; otherwise the
							// animation starts directly.
							int randomVal = GameEngine.nextRandom() % 10;
							if (randomVal > 5) {
								int animCode = 0;

								switch (player.lastResult()) {
								case 0:
									animCode = 7;
									break;
								case 1:
									animCode = 5;
									break;
								case 2:
									animCode = 1;
									break;
								case 3:
									animCode = 2;
									break;
								case 4:
									animCode = 3;
									break;
								default:
									break;
								}

								throwBall((byte) animCode, (byte) 3);
							} else {
								nextState = 3;
							}
						}

						else if (GameEngine.nextRandom() % 10 > 5 && player.hasRoom() && player.frame != 9) {
							throwBall((byte) 6, (byte) 5);
						} else {
							nextState = 5;
						}

						// Mode 8 counts every roll per player; the ninth marks the player done and
						// calls setPinResult(throwCount, 0).
						if (this.mode == 8) {
							frameCounts[currentPlayer]++;

							if (frameCounts[currentPlayer] >= 9) {
								player.done = true;
								player.setPinResult(player.throwCount, 0);
							}
						}
						break;
					}
				}
				break;
			case 3:
				// Steps the result animation each tick and passes a pending triggerValue to
				// options.play once, clearing the trigger. The scoreboard follows when the
				// animation ends or none exists.
				if (animation != null) {
					if (animation.nextFrame() == false) {
						nextState = 5;
					} else if (animation.triggered) {
						this.options.play(animation.triggerValue);
						animation.triggered = false;
					}
				} else {
					nextState = 5;
				}
				break;
			case 6:
				// Outside spare practice and modes 4 to 6, the turn passes on unless the player
				// has an extra throw; with two players index 1 wraps to 0.
				if (!spareEnabled && mode != 4 && mode != 5 && mode != 6 && !player.hasExtraThrow()) {
					currentPlayer = (currentPlayer + 1) % playerCount;
				}

				// Mid-game turn changes normally go back to state 0. In mode 6 with spriteType 3,
				// any earlier frame of player 0 whose first score differs from
				// GameEngine.toShortFlag(false) sends the game to the end menu instead.
				if (resume == false && allFramesDone() == false) {
					boolean failed = true;
					if (mode == 6 && super.engine.spriteType == 3) {
						for (int i = 0; i < players[0].frame; i++) {
							if (GameEngine.toShortFlag(false) != players[0].getFrameScore(i, 0)) {
								nextState = 8;
								failed = false;
							}
						}
					}

					if (failed == true) {
						nextState = 0;
					}
				} else {
					// Reached when every player is done or in a resumed round. Modes 4 and 5
					// always end at the menu; mode 6 does so when resumed and otherwise continues
					// only while side flag 0 is set.
					applyScores();

					boolean goNext = true;

					if (mode == 4 || mode == 5) {
						goNext = false;

						if (resume == false) {
							canContinue = super.engine.getSideFlag((byte) 0);
						}
					} else if (mode == 6) {
						if (resume)
							goNext = false;
						else
							goNext &= super.engine.getSideFlag((byte) 0);
					}

					// Continuing means state 0 in human games, a flow step chosen by side flag 0
					// in mode 3, or checkFlowReady otherwise.
					if (goNext == true) {
						if (isHuman) {
							nextState = 0;
						} else if (mode == 3) {
							if (super.engine.getSideFlag((byte) 0)) {
								super.engine.checkFlowReady();
							} else {
								super.engine.tickFlow();
							}
						} else {
							super.engine.checkFlowReady();
						}
					} else {
						nextState = 8;
					}
				}
				break;
			case 7:
				// Waits until every player is done, then requests state 10 and writes the scores.
				if (allFramesDone()) {
					nextState = 10;
					applyScores();
				}
				break;
			default:
				break;
			}

			if (messageVisible) {
				tickMessage();
			}
		}
	}

	/**
	 * Ands the done flags of the active players; with no players it returns true.
	 */
	private boolean allFramesDone() {
		boolean result = true;

		for (int i = 0; i < playerCount; i++) {
			result &= players[i].done;
		}

		return result;
	}

	/**
	 * Publishes each active player's frames and total to the engine, then sets side flags and
	 * values by spriteType.
	 */
	private void applyScores() {
		for (int i = 0; i < playerCount; i++) {
			super.engine.setSideTable(i, players[i].frames);
			players[i].contestant.setScore(players[i].getTotal());
		}

		switch (super.engine.spriteType) {
		case 1:
			// Type 1 compares two totals: the winner gets flag true and value 1, the loser value
			// 0, and a tie clears both flags with value 2 each.
			if (playerCount > 1) {
				int score0 = players[0].getTotal();
				int score1 = players[1].getTotal();

				if (score0 == score1) {
					super.engine.setSideFlag((byte) 0, false);
					super.engine.setSideFlag((byte) 1, false);

					super.engine.setSideValue((byte) 0, 2);
					super.engine.setSideValue((byte) 1, 2);
				} else if (score0 > score1) {
					super.engine.setSideFlag((byte) 0, true);
					super.engine.setSideFlag((byte) 1, false);

					super.engine.setSideValue((byte) 0, 1);
					super.engine.setSideValue((byte) 1, 0);
				} else {
					super.engine.setSideFlag((byte) 0, false);
					super.engine.setSideFlag((byte) 1, true);

					super.engine.setSideValue((byte) 0, 0);
					super.engine.setSideValue((byte) 1, 1);
				}
			}
			break;
		case 2:
			for (int i = 0; i < playerCount; i++) {
				// Type 2 sets a player's flag when the total reaches the engine's targetScore, and
				// keeps the best total per game mode 7 or 8.
				if (players[i].getTotal() >= super.engine.targetScore) {
					super.engine.setSideFlag((byte) i, true);
				} else {
					super.engine.setSideFlag((byte) i, false);
				}
				super.engine.setSideValue((byte) i, players[i].getTotal());

				int total = players[i].getTotal();
				int m = super.engine.gameMode;
				Contestant contestant = players[i].contestant;
				if (m == 7) {
					if (total > contestant.bestA) {
						contestant.bestA = total;
					}
				} else if (m == 8 && total > contestant.bestB) {
					contestant.bestB = total;
				}
			}
			break;
		case 3:
			// Type 3 sets a player's flag when every counted frame's first score equals
			// GameEngine.toShortFlag(false), and stores the first score of the last counted frame
			// as the value.
			for (int i = 0; i < playerCount; i++) {
				boolean allStrikes = true;

				for (int j = 0; j < players[i].throwCount; j++) {
					allStrikes &= GameEngine.toShortFlag(false) == players[i].getFrameScore(j, 0);
				}

				if (allStrikes) {
					super.engine.setSideFlag((byte) i, true);
				} else {
					super.engine.setSideFlag((byte) i, false);
				}

				super.engine.setSideValue((byte) i, players[i].getFrameScore(players[i].throwCount - 1, 0));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Moves the ball by its velocity each tick while ballMoving is set; drawAimGuide clears that
	 * flag.
	 */
	private void advanceAnimation() {
		if (ballMoving) {
			ballX += velocityX;
			ballY += velocityY;
		}
	}

	/**
	 * Draws nothing while GameEngine.noBonus is set. Otherwise the info dialog, cheat menu and
	 * pause menu each draw alone and return before any state drawing.
	 */
	public final void onPaint() {
		if (GameEngine.noBonus)
			return;
		painter.setClipRect(0, 0, painter.width, painter.height);

		if (showingInfo == true) {
			statusBar.draw(painter);
			painter.drawTextLine(menuText, 4, Config.infoTextY, Config.compactLayout ? (byte) 1 : (byte) 0, 36);

			painter.fillRect(0, Config.infoTextY - 1, painter.width, 2, 15270494);
			drawFooter();
			return;
		}

		if (cheatMenu) {
			drawCheatMenu();
			return;
		}

		if (showingMenu) {
			drawPauseMenu();
			return;
		}

		switch (state) {
		case 0:
			aim.drawAimer();
			if (mode != 1 && aim.active && !aim.ballReleased) {
				drawPlayerInfo(players[currentPlayer]);
			}
			break;
		case 1:
			// The aim view and lane markers are drawn only for human players; computers show only
			// the player card.
			if (players[currentPlayer].isComputer() == false) {
				aim.drawAimer();
				drawAimGuide();
				drawPinRowTwo();
				drawPinRowOne();
				drawPinRowZero();
				aim.render();
			}

			if (mode != 1 && aim.active && !aim.ballReleased) {
				drawPlayerInfo(players[currentPlayer]);
			}

			break;
		case 2:
			roller.render();

			// Guide and pin rows hide once the roller reaches phase 3; the aim overlay stays only
			// for a human in phase 0.
			if (roller.phase != 3) {
				drawAimGuide();
				drawPinRowTwo();
				drawPinRowOne();
				drawPinRowZero();
			}

			if (players[currentPlayer].isComputer() == false && roller.phase == 0) {
				aim.drawAll();
			}

			// The roller advances from paint, after drawing, so its animation steps once per
			// painted frame.
			roller.advance();
			break;
		case 3:
			roller.drawStatus();
			lock();

			if (animation != null) {
				animation.draw(painter, 2, 1);
			}
			break;
		case 5:
			// The slide starts at -100 with speed 20; each paint adds the speed, slows it by 2
			// (never below 1) and clamps at 0. Trace: -100, -80, -62, -46, -32, -20, -10, -2, then
			// 4 clamped to 0.
			if (slideSpeed == 0) {
				slideX = -100;
				slideSpeed = 20;
			} else if (slideSpeed > 0) {
				slideX += slideSpeed;
				slideSpeed -= 2;
				if (slideSpeed <= 0)
					slideSpeed = 1;
				if (slideX > 0)
					slideX = 0;
			}

			roller.drawPieces();
			drawScoreBoard(painter.centerX, slideX);
			// After 120 ticks in a human game the scoreboard moves on to the turn change by
			// itself.
			drawNumber(120, (byte) 6);
			break;
		case 8:
			drawEndMenu();
			break;
		case 9:
			drawTipPanel();
			// The tip panel closes by itself after 50 ticks in a human game.
			drawNumber(50, afterState);
			break;
		default:
			break;
		}

		if (messageVisible) {
			drawMessage();
		}

		// String 189 is drawn at the bottom right in every state except the end menu.
		if (state != 8) {
			painter.setClipRect(0, 0, painter.width, painter.height);
			painter.drawTextLine(Strings.get(189), painter.width - 3, painter.height, (byte) 0, 40);
		}
	}

	// Moves on to the given state once the countdown has passed (human games only).
	private void drawNumber(int countdown, byte nextStateId) {
		if (isHuman == false)
			return;
		if (tickCount > countdown) {
			nextState = nextStateId;
		}
	}

	/**
	 * Draws as many lane markers side by side as the current player's currentThrow; compact
	 * layouts move the origin and, when not tall, use a fixed sprite region.
	 */
	private void drawPinRowTwo() {
		short pinX = screen.laneMarkData[2].x;
		short pinY = screen.laneMarkData[2].y;
		short pinW = screen.laneMarkData[2].width;
		short pinH = screen.laneMarkData[2].height;

		int startX = painter.centerX + Config.throwMarkerX;
		int startY = Config.laneBottom - Config.throwMarkerY;

		if (Config.compactLayout == true) {
			if (Config.tallLayout == true) {
				startX -= 1;
				startY += 14;
			} else {
				startX -= 1;
				startY += 38;
				pinX = 0;
				pinY = 17;
				pinW = 4;
				pinH = 3;
			}
		}

		int drawX = startX;
		int drawY = startY;
		for (int i = 0; i < players[currentPlayer].currentThrow; i++) {
			painter.drawImageClipped(screen.laneMark, drawX, drawY, 20, pinX, pinY, pinW, pinH);
			drawX += pinW;
		}
	}

	/**
	 * Draws each set bit of roller.shape as a pin in rack layout: bit 0 alone, then bits 1-2, 3-5
	 * and 6-9, each row one rowHeight higher and starting half a spacing further left. Example:
	 * after bit 0, drawX resets to startX - s/2, so bits 1 and 2 land at startX - s/2 and startX +
	 * s/2.
	 */
	private void drawPinRowOne() {
		short pinX = screen.laneMarkData[1].x;
		short pinY = screen.laneMarkData[1].y;
		short pinW = screen.laneMarkData[1].width;
		short pinH = screen.laneMarkData[1].height;

		int startX = painter.centerX - Config.rackX;
		int startY = Config.laneBottom - Config.rackY;
		int rowHeight = Config.rackSpacing;

		if (Config.compactLayout == true) {
			if (Config.tallLayout == true) {
				startY = Config.laneBottom - 140;
			} else {
				startX = painter.centerX - 1;
				startY = Config.laneBottom - 117;
				rowHeight = 3;
			}
		}

		int drawX = startX;
		int drawY = startY;

		short landed = roller.shape;

		for (int i = 0; i < 10; i++) {
			if ((landed >> i & 1) == 1) {
				painter.drawImageClipped(screen.laneMark, drawX, drawY, 20, pinX, pinY, pinW, pinH);
			}

			// Horizontal steps always use rackSpacing; only the row height changes in the compact
			// branch.
			drawX += Config.rackSpacing;
			if (i == 0) {
				drawX = startX - (Config.rackSpacing >> 1);
				drawY -= rowHeight;
			} else if (i == 2) {
				drawX = startX - Config.rackSpacing;
				drawY -= rowHeight;
			} else if (i == 5) {
				drawX = startX - Config.rackSpacing - (Config.rackSpacing >> 1);
				drawY -= rowHeight;
			}
		}
	}

	/**
	 * Draws the same shape as a mirrored rack: bits 9 to 6 form the top row drawn right to left,
	 * then bits 5-3, 2-1 and 0, each row miniRackRowStep lower and starting half a spacing further
	 * left.
	 */
	private void drawPinRowZero() {
		short pinX = screen.laneMarkData[0].x;
		short pinY = screen.laneMarkData[0].y;
		short pinW = screen.laneMarkData[0].width;
		short pinH = screen.laneMarkData[0].height;

		int startX = painter.centerX + Config.miniRackX;
		int startY = Config.laneBottom - Config.miniRackY;

		if (Config.compactLayout == true) {
			if (Config.tallLayout == true) {
				startX = painter.centerX + 9;
				startY = Config.laneBottom - 122;
			} else {
				startX = painter.centerX + 9;
				startY = Config.laneBottom - 102;
			}
		}

		int drawX = startX;
		int drawY = startY;

		short landed = roller.shape;

		for (int i = 9; i >= 0; i--) {
			if ((landed >> i & 1) == 1) {
				painter.drawImageClipped(screen.laneMark, drawX, drawY, 20, pinX, pinY, pinW, pinH);
			}

			drawX -= Config.miniRackSpacing;
			if (i == 6) {
				drawX = startX - (Config.miniRackSpacing >> 1);
				drawY += Config.miniRackRowStep;
			} else if (i == 3) {
				drawX = startX - Config.miniRackSpacing;
				drawY += Config.miniRackRowStep;
			} else if (i == 1) {
				drawX = startX - Config.miniRackSpacing - (Config.miniRackSpacing >> 1);
				drawY += Config.miniRackRowStep;
			}
		}
	}

	/**
	 * Draws the scoreboard centered at centerX with its top at y. Tall layouts first move it up
	 * 40, and y is capped at 0, or -15 for two players, so the slide stops there.
	 */
	private void drawScoreBoard(int centerX, int y) {
		if (Config.tallLayout == true) {
			y -= 40;
		}

		int maxY = 0;
		if (playerCount > 1) {
			maxY = -15;
		}

		if (y > maxY) {
			y = maxY;
		}

		int boardX = 0;
		int boardY = 0;
		// Width of a player row: four frame boxes plus the last box; the board's x centers it
		// inside the layout width.
		final int innerWidth = (screen.scoreBoxData[0].width << 2) + screen.scoreBoxData[1].width;

		// Without score images, the screen is cleared and rows are drawn directly, each two box
		// heights plus 16 below the previous.
		if (Config.scoreImagesLoaded == false) {
			boardX = centerX - (screen.scoreLayoutData[0].width >> 1) + (screen.scoreLayoutData[0].width - innerWidth >> 1);
			boardY = painter.height / 10;

			painter.fillRect(0, 0, ((GameCanvas) MainCanvas.instance).screenWidth, painter.height, 0);
			for (int i = 0; i < playerCount; i++) {
				int rowOffset = TextPanel.getFontHeight((byte) 1);

				if (mode != 1) {
					String name = Config.fitText(painter, (byte) 1, players[i].contestant.name, painter.width - 70);
					painter.drawTextLine(new StringBuffer().append("").append(i + 1).append(" ").append(Strings.get(349)).append(" : ").append(name).toString(), boardX + 2, boardY - rowOffset,
							(byte) 1, 20);
				}

				drawPlayerInfo2(players[i], boardX, boardY);
				boardY += (screen.scoreBoxData[0].height << 1) + 16;
			}

			if (showingMenu == false) {
				boardY -= 11;
				painter.drawTextLine(Strings.get(333), painter.centerX, boardY, (byte) 2, 3);
				return;
			}
		} else {
			boardX = centerX - (screen.score1.getWidth() >> 1);
			boardY = y;

			painter.drawImage(screen.score1, boardX, boardY, 20);

			int drawX = centerX - (screen.scoreLayoutData[0].width >> 1);
			int drawY = boardY + screen.score1.getHeight();

			short pieceX = screen.scoreLayoutData[0].x;
			short pieceY = screen.scoreLayoutData[0].y;
			short pieceW = screen.scoreLayoutData[0].width;
			short pieceH = screen.scoreLayoutData[0].height;

			painter.drawImageClipped(screen.score2, drawX, drawY, 20, pieceX, pieceY, pieceW, pieceH);
			drawY += pieceH;

			pieceX = screen.scoreLayoutData[1].x;
			pieceY = screen.scoreLayoutData[1].y;
			pieceW = screen.scoreLayoutData[1].width;
			pieceH = screen.scoreLayoutData[1].height;

			int rowOffset = TextPanel.getFontHeight((byte) 2);

			// Body height is two score images, doubled plus a text line for two players; with
			// image height 12 and a 14-pixel font that is 62, and with pieceH 10 six middle pieces
			// are tiled.
			boardBodyHeight = screen.score.getHeight() << 1;
			boardBodyHeight = playerCount == 2 ? (boardBodyHeight << 1) + rowOffset : boardBodyHeight;

			int count = boardBodyHeight / pieceH;
			int yOffset = 0;
			for (int i = 0; i < count; i++) {
				painter.drawImageClipped(screen.score2, drawX, drawY + yOffset, 20, pieceX, pieceY, pieceW, pieceH);
				yOffset += pieceH;
			}

			// The footer piece is placed 8 pixels above the end of the body height.
			drawY += boardBodyHeight - 8;
			pieceX = screen.scoreLayoutData[2].x;
			pieceY = screen.scoreLayoutData[2].y;
			pieceW = screen.scoreLayoutData[2].width;
			pieceH = screen.scoreLayoutData[2].height;
			painter.drawImageClipped(screen.score2, drawX, drawY, 20, pieceX, pieceY, pieceW, pieceH);

			int drawX2 = centerX - (screen.scoreLayoutData[0].width >> 1) + (screen.scoreLayoutData[0].width - innerWidth >> 1);
			int drawY2 = y + screen.score1.getHeight() + screen.scoreLayoutData[0].height;

			for (int i = 0; i < playerCount; i++) {
				if (mode != 1) {
					String name = Config.fitText(painter, (byte) 2, players[i].contestant.name, screen.score2.getWidth() - 70);
					painter.drawTextLine(new StringBuffer().append("").append(i + 1).append(" ").append(Strings.get(349)).append(" : ").append(name).toString(), drawX2 + 2, drawY2 - rowOffset,
							(byte) 2, 20);
				}

				drawPlayerInfo2(players[i], drawX2, drawY2);
				drawY2 += (screen.scoreBoxData[0].height << 1) + rowOffset;
			}

			if (showingMenu == false) {
				painter.drawTextLine(Strings.get(333), painter.centerX, drawY2 - rowOffset, (byte) 2, 17);
			}
		}
	}

	/**
	 * Draws two rows of frame boxes overlapping by one pixel and records each frame's cell edge in
	 * pinX and pinY: frames 0-3 and 5-8 use the four boxes, frames 4 and 9 the last box of each
	 * row. It then writes marks or numbers for frames up to the player's current one.
	 */
	private void drawPlayerInfo2(Player player, int x, int y) {
		int drawX = x;
		int drawY = y;

		for (int i = 0; i < 4; i++) {
			painter.drawImageClipped(screen.score, drawX, drawY, 20, screen.scoreBoxData[0].x, screen.scoreBoxData[0].y, screen.scoreBoxData[0].width,
					screen.scoreBoxData[0].height);
			painter.drawImageClipped(screen.score, drawX, drawY + screen.scoreBoxData[0].height - 1, 20, screen.scoreBoxData[0].x, screen.scoreBoxData[0].y,
					screen.scoreBoxData[0].width, screen.scoreBoxData[0].height);

			pinX[i] = drawX + screen.scoreBoxData[0].width;
			pinY[i] = drawY;

			pinX[i + 5] = drawX + screen.scoreBoxData[0].width;
			pinY[i + 5] = drawY + screen.scoreBoxData[0].height - 1;

			drawX += screen.scoreBoxData[0].width - 1;
		}

		painter.drawImageClipped(screen.score, drawX, drawY, 20, screen.scoreBoxData[1].x, screen.scoreBoxData[1].y, screen.scoreBoxData[1].width,
				screen.scoreBoxData[1].height);

		painter.drawImageClipped(screen.score, drawX, drawY + screen.scoreBoxData[1].height - 1, 20, screen.scoreBoxData[2].x, screen.scoreBoxData[2].y,
				screen.scoreBoxData[2].width, screen.scoreBoxData[2].height);

		pinX[4] = drawX + screen.scoreBoxData[1].width;
		pinY[4] = drawY;

		pinX[9] = drawX + screen.scoreBoxData[2].width;
		pinY[9] = drawY + screen.scoreBoxData[1].height - 1;

		// Each frame position is nudged 2 left and 3 down before use.
		for (int i = 0; i <= player.frame; i++) {
			pinX[i] -= 2;
			pinY[i] += 3;

			// Frame 9 has three throw slots at offsets -22, -14 and -6; the other frames use two
			// slots at -18 and -8.
			if (i == 9) {
				if (player.isPinSet(i, 0)) {
					drawMark(pinX[i] - 22, pinY[i] - 2, 7);
				} else if (player.getPinResult(i, 0) == 10) {
					drawMark(pinX[i] - 22, pinY[i] - 2, 4);
				} else if (player.getPinResult(i, 0) != -1) {
					drawNumberAt(pinX[i] - 15, pinY[i], player.getPinResult(i, 0));
				}

				if (player.isPinSet(i, 1)) {
					drawMark(pinX[i] - 14, pinY[i] - 2, 7);
				} else if (player.getPinResult(i, 1) == 10) {
					// In frame 9, a 10 in a slot after a 0 draws mark 5 instead of mark 4.
					if (player.getPinResult(i, 0) == 0) {
						drawMark(pinX[i] - 14, pinY[i] - 2, 5);
					} else {
						drawMark(pinX[i] - 14, pinY[i] - 2, 4);
					}
				} else if (player.getPinResult(i, 1) != -1) {
					// When the first result is not 10, a sum of 10 draws mark 5, a second result
					// of 0 draws mark 6, and anything else the number; after a first 10, a second
					// result below 10 is written as a number.
					if (player.getPinResult(i, 0) != 10) {
						if (player.getPinResult(i, 0) + player.getPinResult(i, 1) == 10) {
							drawMark(pinX[i] - 14, pinY[i] - 2, 5);
						} else if (player.getPinResult(i, 1) == 0) {
							drawMark(pinX[i] - 14, pinY[i] - 2, 6);
						} else {
							drawNumberAt(pinX[i] - 7, pinY[i], player.getPinResult(i, 1));
						}
					} else {
						drawNumberAt(pinX[i] - 7, pinY[i], player.getPinResult(i, 1));
					}
				}

				if (player.isPinSet(i, 2)) {
					drawMark(pinX[i] - 6, pinY[i] - 2, 7);
				} else if (player.getPinResult(i, 2) != -1) {
					if (player.getPinResult(i, 2) == 10) {
						if (player.getPinResult(i, 1) == 0) {
							drawMark(pinX[i] - 6, pinY[i] - 2, 5);
						} else {
							drawMark(pinX[i] - 6, pinY[i] - 2, 4);
						}
					} else if (player.getPinResult(i, 0) != 10 && player.getPinResult(i, 0) + player.getPinResult(i, 1) == 10) {
						drawNumberAt(pinX[i] + 1, pinY[i], player.getPinResult(i, 2));
					} else if (player.getPinResult(i, 1) != 10 && player.getPinResult(i, 1) + player.getPinResult(i, 2) == 10) {
						drawMark(pinX[i] - 6, pinY[i] - 2, 5);
					} else if (player.getPinResult(i, 2) == 0) {
						drawMark(pinX[i] - 7, pinY[i] - 2, 6);
					} else {
						drawNumberAt(pinX[i] + 1, pinY[i], player.getPinResult(i, 2));
					}
				}
			} else if (player.getPinResult(i, 0) == 10) {
				if (i == 4) {
					painter.drawImage(screen.scoreMark2, pinX[i] - 18 - 4, pinY[i] - 2, 20);
				} else {
					drawMark(pinX[i] - 18, pinY[i] - 2, 0);
				}
			} else if (player.getPinResult(i, 0) != -1) {
				if (player.isPinSet(i, 0)) {
					drawMark(pinX[i] - 18, pinY[i] - 2, 3);
				} else {
					drawNumberAt(pinX[i] - 10, pinY[i], player.getPinResult(i, 0));
				}

				// The second slot is filled once the frame is past or its throw index has moved
				// on: a sum of 10 draws mark 1, a pin-set flag the text mark 3, and a 0 mark 2.
				if (i != player.frame || player.currentThrow != 0) {
					if (player.getPinResult(i, 0) + player.getPinResult(i, 1) == 10) {
						drawMark(pinX[i] - 8, pinY[i] - 2, 1);
					} else if (player.getPinResult(i, 1) != -1) {
						if (player.isPinSet(i, 1)) {
							drawMark(pinX[i] - 8, pinY[i] - 2, 3);
						} else if (player.getPinResult(i, 1) == 0) {
							drawMark(pinX[i] - 8, pinY[i] - 2, 2);
						} else {
							drawNumberAt(pinX[i], pinY[i], player.getPinResult(i, 1));
						}
					}
				}
			}

			// A bonus value other than -1 is written under the frame's slots.
			if (player.getBonusValue(i) != -1) {
				drawNumberAt(pinX[i] + 1, pinY[i] + 10, player.getBonusValue(i));
			}
		}
	}

	private void drawNumberAt(int x, int y, int value) {
		painter.drawTextLine(String.valueOf(value), x, y - 3, (byte) 2, 24);
	}

	/**
	 * Indices 3 and 7 draw string 347 as text; all other indices draw their region of the
	 * scoreMark image.
	 */
	private void drawMark(int x, int y, int index) {
		if (index != 3 && index != 7) {
			painter.drawImageClipped(screen.scoreMark, x, y, 20, screen.scoreMarkData[index].x, screen.scoreMarkData[index].y, screen.scoreMarkData[index].width,
					screen.scoreMarkData[index].height);
			return;
		}
		painter.drawTextLine(Strings.get(347), x + 3, y - 1, (byte) 2, 20);
	}

	/**
	 * Paints only while unlocked and locks at the end, so each unlock yields one paint of the tip
	 * panel. Group 0 shows the still pieces; other groups step the roll and show its status when
	 * it ends.
	 */
	private void drawTipPanel() {
		if (isReady()) {
			if (pinRow == 0) {
				roller.drawPieces();
			} else {
				if (roller.update() == false) {
					roller.drawStatus();
				}
				roller.advance();
			}

			// The avatar sits bottom-left in a two-ring frame, with the name below it and the
			// speech bubble above.
			Image avatar = this.screen.faces[players[currentPlayer].contestant.avatar];
			int boxY = painter.height - TextPanel.getFontHeight((byte) 1) - avatar.getHeight() - 2;

			painter.drawBorderedRect(8, boxY - 2, avatar.getWidth() + 3, avatar.getHeight() + 3, 16777215, 0);
			painter.drawBorderedRect(9, boxY - 1, avatar.getWidth() + 1, avatar.getHeight() + 1, 16777215, 16777215);
			painter.drawImage(avatar, 10, boxY, 20);
			int textY = boxY + (avatar.getHeight() + 3);

			String name = players[currentPlayer].contestant.name;
			painter.drawTextLine(name, 10, textY, (byte) 1, 20);

			int fontH = TextPanel.getFontHeight((byte) 1);
			int lastH = TextPanel.getFontBaseline((byte) 1);
			int saveExtra = TextPanel.getFontBaseline((byte) 1);
			TextPanel.setFontSpacing((byte) 1, 3);

			int boxW = painter.width - 20;
			int boxH;

			// If the text takes one line (height no more than a font height plus baseline), the
			// bubble shrinks to the text width plus 24. With painter width 240 the default bubble
			// is 220 wide and text wraps at 204.
			if ((boxH = TextPanel.getWrappedTextHeight(Strings.get(pinSlot), boxW - 16, (byte) 1)) <= fontH + lastH) {
				boxW = 24 + TextPanel.getTextWidth((byte) 1, Strings.get(pinSlot));
			}

			boxH += 10;
			// Works out to boxY - 9 - boxH, so the bubble ends 9 pixels above the avatar frame,
			// where talkMark is drawn.
			int bubbleY = textY - (avatar.getHeight() + 3 + 9 + boxH);
			painter.drawBorderedRect(10, bubbleY, boxW, boxH, 16777215, 0);

			painter.drawImage(this.screen.talkMark, 10 + (avatar.getWidth() >> 1), bubbleY + boxH, 20);
			painter.drawTextWrapped(Strings.get(pinSlot), 18, bubbleY + 5, boxW - 16, (byte) 1, 20);

			TextPanel.setFontSpacing((byte) 1, saveExtra);
			lock();
		}
	}

	/**
	 * Draws the given player's avatar at the top right, 15 pixels down in human games and 10
	 * otherwise, with the current player's name under it at x = width - 10.
	 */
	private void drawPlayerInfo(Player player) {
		Image avatar = screen.faces[player.contestant.avatar];
		int x = painter.width - avatar.getWidth() - 10;
		int y = isHuman ? 15 : 10;

		painter.drawBorderedRect(x - 2, y - 2, avatar.getWidth() + 3, avatar.getHeight() + 3, 16777215, 0);
		painter.drawBorderedRect(x - 1, y - 1, avatar.getWidth() + 1, avatar.getHeight() + 1, 16777215, 16777215);
		painter.drawImage(avatar, x, y, 20);
		int drawX = painter.width - 10;
		int drawY = y + (avatar.getHeight() + 3);
		painter.drawTextLine(players[currentPlayer].contestant.name, drawX, drawY, (byte) 1, 24);
	}

	/**
	 * Compares before incrementing, so a duration of 15 clears the message on the 17th call.
	 */
	private void tickMessage() {
		if (messageTicks++ > messageDuration) {
			clearMessage();
		}
	}

	/**
	 * Clearing also unlocks, so a panel that locked itself paints again.
	 */
	private void clearMessage() {
		messageVisible = false;
		messageText = null;
		unlock();
	}

	private void showMessage(String text, int duration) {
		messageVisible = true;
		messageDuration = duration;
		messageTicks = 0;
		messageText = text;
	}

	/**
	 * Draws a black band across the screen center with two-pixel borders and the text on it. The
	 * offset (lineY - lineY >> 1) is 0 because subtraction binds before the shift, so the text is
	 * placed at the band's top.
	 */
	private void drawMessage() {
		int lineY = fonts.getFont(1).getHeight();
		int x = painter.centerX;
		int y = painter.centerY - (lineY >> 1);

		painter.fillRect(0, y - 2, painter.width, 1, 16777215);
		painter.fillRect(0, y - 1, painter.width, 1, 9868950);
		painter.fillRect(0, y, painter.width, lineY, 0);
		painter.fillRect(0, y + lineY - 1, painter.width, 1, 9868950);
		painter.fillRect(0, y + lineY, painter.width, 1, 16777215);
		painter.drawTextLine(messageText, x, y + (lineY - lineY >> 1), (byte) 1, 17);
	}

	/**
	 * Three choices, or two in mode 5, where labels skips string 187. With itemHeight 20 and three
	 * items the panel is 20 + 60 + 20 = 100 pixels high, and on a 320-pixel screen its top is (320
	 * - 100) >> 1 = 110.
	 */
	private void drawEndMenu() {
		int itemCount = 3;
		int[] labels = { 186, 188 };
		if (mode == 5) {
			itemCount = labels.length;
		}

		int itemHeight = Config.itemHeight;
		int panelHeight = itemHeight + itemHeight * itemCount + itemHeight;
		int panelY = painter.height - panelHeight >> 1;

		painter.setClipRect(0, panelY, painter.width, panelHeight);
		if (screen.menuBack != null) {
			painter.drawImage(screen.menuBack, 0, 0, 20);
		} else {
			painter.fillRect(0, panelY, painter.width, panelHeight, 0);
		}
		painter.fillRect(0, panelY, painter.width, 2, 15270494);
		painter.fillRect(0, panelY + panelHeight - 2, painter.width, 2, 15270494);
		painter.setClipRect(0, 0, painter.width, painter.height);

		// The title is string 184 when continuing is allowed in modes 4 and 5, and 185 otherwise.
		if (canContinue && (mode == 4 || mode == 5)) {
			painter.drawTextLine(Strings.get(184), 5, panelY + (Config.itemHeight >> 1), (byte) 0, 6);
		} else {
			painter.drawTextLine(Strings.get(185), 5, panelY + (Config.itemHeight >> 1), (byte) 0, 6);
		}
		painter.fillRect(0, panelY + itemHeight, painter.width, 2, 15270494);

		int drawY = panelY + (itemHeight + (itemHeight >> 1));
		int textX = screen.scrollBar.getWidth() - Config.sideMargin;

		if (mode == 5) {
			for (int i = 0; i < labels.length; i++) {
				if (choice == i) {
					painter.drawImage(screen.scrollBar, 0, drawY, 20);
				}
				painter.drawTextLine(Strings.get(labels[i]), textX, drawY + (Config.itemHeight >> 1), (byte) 0, 10);
				drawY += itemHeight;
			}
		} else {
			for (int i = 0; i < itemCount; i++) {
				if (choice == i) {
					painter.drawImage(screen.scrollBar, 0, drawY, 20);
				}
				painter.drawTextLine(Strings.get(186 + i), textX, drawY + (Config.itemHeight >> 1), (byte) 0, 10);
				drawY += itemHeight;
			}
		}

		drawSoftKeys(Strings.get(153), "");
	}

	private void drawFooter() {
		drawSoftKeys(Strings.get(153), Strings.get(152));
	}

	/**
	 * Draws the header image at the bottom right and both labels on the vertical middle of its
	 * height.
	 */
	private void drawSoftKeys(String left, String right) {
		int y = painter.height - (Config.headerHeight >> 1);

		painter.drawImage(screen.header, painter.width, painter.height, 40);
		painter.drawTextLine(left, 3, y, (byte) 0, 6);
		painter.drawTextLine(right, painter.width - 3, y, (byte) 0, 10);
	}

	/**
	 * Draws the still pieces as a backdrop, then either the item list or, on page 2, the
	 * scoreboard with only a right soft key.
	 */
	private void drawPauseMenu() {
		roller.drawPieces();
		lock();

		if (menuState == 0) {
			int itemCount = 5;
			itemCount++;

			if (isHuman == false)
				itemCount--;

			int itemHeight = Config.itemHeight;

			int panelHeight = itemHeight + itemHeight * itemCount + itemHeight;
			int panelY = painter.height - panelHeight >> 1;

			painter.setClipRect(0, panelY, painter.width, panelHeight);
			if (screen.menuBack != null) {
				painter.drawImage(screen.menuBack, 0, 0, 20);
			} else {
				painter.fillRect(0, panelY, painter.width, panelHeight, 0);
			}
			painter.fillRect(0, panelY, painter.width, 2, 15270494);
			painter.fillRect(0, panelY + panelHeight - 2, painter.width, 2, 15270494);
			painter.setClipRect(0, 0, painter.width, painter.height);
			painter.drawTextLine(Strings.get(189), 5, panelY + (Config.itemHeight >> 1), (byte) 0, 6);
			painter.fillRect(0, panelY + itemHeight, painter.width, 2, 15270494);

			int drawY = panelY + (itemHeight + (itemHeight >> 1));
			int rightOffset = screen.scrollBar.getWidth() - Config.sideMargin;

			for (int i = 0; i < itemCount; i++) {
				if (menuCursor == i) {
					painter.drawImage(screen.scrollBar, 0, drawY, 20);
				}

				// Labels are strings 190 upward; item 2 appends the on or off string for the
				// current sound setting.
				String label = Strings.get(190 + i);
				if (i == 2) {
					label = new StringBuffer().append(label).append(" ").append(super.engine.isSoundOn() ? Strings.get(87) : Strings.get(88)).toString();
				}

				// A hidden item keeps its slot in the panel height but does not advance drawY, so
				// the rows below it close up.
				if (i == 1 && (super.engine.gameMode == 4 || super.engine.gameMode == 5 || super.engine.gameMode == 6)) {
					// Item 1 is not shown in these modes.
				} else {
					painter.drawTextLine(label, rightOffset, drawY + (Config.itemHeight >> 1) - painter.getHalfFontHeight((byte) 0), (byte) 0, 24);
					drawY += itemHeight;
				}
			}
		} else if (menuState == 2) {
			drawScoreBoard(painter.centerX, 0);
			drawSoftKeys("", Strings.get(152));
			return;
		}

		drawFooter();
	}

	/**
	 * Human games only. While the ball is still, it shows pieces at a fixed spot with pinBits;
	 * while the ball moves, it shows the full rack (1023 sets all ten low bits) and the ball
	 * sprite centered on ballX, ballY, stopping once the ball is left of limitX and above limitY.
	 */
	private void drawAimGuide() {
		if (isHuman == false)
			return;
		if (ballMoving == false) {
			roller.drawPiecesAt(painter.centerX + 25, limitY - 15, 73, 20);
			drawPinBits(pinBits);
			return;
		}

		short guideX = screen.ballsData[0].x;
		short guideY = screen.ballsData[0].y;
		short guideW = screen.ballsData[0].width;
		short guideH = screen.ballsData[0].height;

		int drawX = ballX - (guideW >> 1);
		int drawY = ballY - (guideH >> 1);

		roller.drawPiecesAt(painter.centerX + 25, limitY - 15, 73, 80);

		if (ballX < limitX && ballY < limitY) {
			ballMoving = false;
			return;
		}

		drawPinBits((short) 1023);
		painter.drawImageClipped(screen.balls, drawX, drawY, 20, guideX, guideY, guideW, guideH);
	}

	/**
	 * Same rack as drawPinRowZero with fixed numbers: 7-pixel spacing, rows one pixel apart,
	 * origin 57 right of center and 137 above laneBottom.
	 */
	private void drawPinBits(short bits) {
		int x = painter.centerX + 57;
		int y = Config.laneBottom - 137;

		int drawX = x;
		int drawY = y;

		for (int i = 9; i >= 0; i--) {
			if ((bits >> i & 1) == 1) {
				painter.drawImageClipped(screen.laneMark, drawX, drawY, 20, 0, 0, 3, 15);
			}

			drawX -= 7;
			if (i == 6) {
				drawX = x - 3;
				drawY++;
			} else if (i == 3) {
				drawX = x - 6;
				drawY++;
			} else if (i == 1) {
				drawX = x - 7;
				drawY++;
			}
		}
	}

	/**
	 * Draws a 110-pixel band with a 118-pixel-wide text column centered in it; lines from 3 onward
	 * come from the CHEAT_SCORE_CNT entries, numbered to match the keys handleKey accepts.
	 */
	private void drawCheatMenu() {
		int x = painter.width - 118 >> 1;
		int y = painter.height - 110 >> 1;

		painter.fillRect(0, y - 2, painter.width, 1, 0);
		painter.fillRect(0, y - 1, painter.width, 1, 16777215);
		painter.fillRect(0, y + 110, painter.width, 1, 16777215);
		painter.fillRect(0, y + 110 + 1, painter.width, 1, 0);
		painter.fillRect(0, y, painter.width, 110, 2975126);

		y += 6;
		painter.drawTextLine("1. ALL PINS DIE.", x, y, (byte) 1, 20);
		y += 13;
		painter.drawTextLine("2. ALL PINS ALIVE.", x, y, (byte) 1, 20);

		String prop = ((MIDlet) MainCanvas.getMidlet()).getAppProperty("CHEAT_SCORE_CNT");
		int count = Integer.parseInt(prop);
		y += 13;

		for (int i = 0; i < count; i++) {
			String key = new StringBuffer().append("CHEAT_SCORE_").append(i).toString();
			String score = ((MIDlet) MainCanvas.getMidlet()).getAppProperty(key);

			painter.drawTextLine(new StringBuffer().append("").append(i + 3).append(". SET SCORE TO : [ ").append(score).append(" ]").toString(), x, y, (byte) 1, 20);
			y += 13;
		}
	}

	// Parses a comma separated list of pin numbers into a bit mask.
	private static short parseSpareMask(String value) {
		// Sets bit n for every number between commas; "0,3,5" gives 1 + 8 + 32 = 41, "4" alone
		// gives 16, and null gives 0. Bits above 15 fall away in the short result.
		if (value == null)
			return 0;

		short result = 0;
		String source = null;
		source = value;
		String tokenStr = null;
		int commaIndex;

		while ((commaIndex = source.indexOf(',')) != -1) {
			tokenStr = source.substring(0, commaIndex);
			source = source.substring(commaIndex + 1);
			result |= 1 << Integer.parseInt(tokenStr);
		}

		return (short) (result | 1 << Integer.parseInt(source));
	}

	public final void onPause() {
	}

	/**
	 * Back from the platform opens the pause menu.
	 */
	public final void back() {
		endTurn(true);
	}

	/**
	 * Acts only with several players and at throw 0 of the turn: shows string 211 for 30 ticks
	 * with each '1' character replaced by the player's number, so player index 1 shows '2'.
	 */
	public final void updatePlayerLabel() {
		Player player = players[currentPlayer];
		if (playerCount <= 1 || player.currentThrow != 0) {
			return;
		}

		String text = Strings.get(211);
		String digit = new StringBuffer().append("").append(currentPlayer + 1).toString();
		showMessage(text.replace('1', digit.charAt(0)), 30);
	}
}
