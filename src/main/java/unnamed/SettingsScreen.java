/*
 * Walks the player through building a Contestant in steps chosen by mode: main menu (1), name
 * input (4), face grid (5), stat points (6), style and code (7) and confirmation (8). Keys go
 * through onKeyPressed to one handler per mode, and drawMenuItems draws the same mode, so both
 * must agree on each mode number. setState resets selectedIndex, the hint flag and the typed text
 * on every step, and the back key -8 steps back one mode. The main menu can instead spawn a random
 * contestant and jump to confirmation, which adds currentRecord to the engine's current slot.
 */
package unnamed;

public final class SettingsScreen extends MenuScreen {
	/**
	 * Lowest values for the three stats; resetValues also uses them as the starting values of a
	 * new record.
	 */
	public byte minValueA = 8;
	public byte minValueB = 7;
	public byte minValueC = 7;
	public Contestant currentRecord; // record being edited
	/**
	 * True while the second, yes-or-no stage of the confirmation is shown.
	 */
	public boolean confirming = false;
	/**
	 * True when the record was spawned from the main menu; back from confirmation then returns to
	 * mode 1 instead of mode 7.
	 */
	public boolean fromList = false;
	public byte mode = 1; // screen mode: 1=main, 4=name input, 5=image select,
						// 6=stat points, 7=options, 8=confirm
	public boolean showHint = false;
	/**
	 * Set when a name is submitted empty; the input box then shows the prompt instead of typed
	 * text.
	 */
	public boolean inputEmpty = false;
	public boolean layoutBelow = true; // show scroll bar
	/**
	 * Flipped on every name-input draw to blink the cursor.
	 */
	public boolean toggled = false;
	/**
	 * Latest trimmed text returned by Config.processKey, or null after setState.
	 */
	public String inputText = null;

	public final void onEnter() {
		this.selectedIndex = 0;
		this.confirming = false;
		this.fromList = false;
		this.title = Strings.get(106);
		this.setState((byte) 1);
	}

	private void resetValues() {
		minValueA = 8;
		minValueB = 7;
		minValueC = 7;
		// A new record starts at 8, 7 and 7 with 5 bonus points to spend, each stat capped at 10
		// by handleValue.
		currentRecord.firstStat = this.minValueA;
		currentRecord.secondStat = this.minValueB;
		currentRecord.thirdStat = this.minValueC;
		currentRecord.bonusPoints = 5;
	}

	private void setState(final byte mode) {
		selectedIndex = 0;
		this.mode = mode;
		this.showHint = false;
		setTitleParts(
				Strings.get(154), "",
				unnamed.HudPanel.titleRight);

		if (this.mode == 1) {
			// Returning to the main menu drops the record being built.
			this.currentRecord = null;
		}
		else if (this.mode == 4) {
			this.inputEmpty = false;
			this.showHint = true;
		}

		this.inputText = null;
		Config.setInputMode(1);
		// The 8 here is the same figure drawNameInput prints under the name box.
		Config.setInputRange(0, 8);
	}

	public SettingsScreen() {
		// String ids: entries 0-1 are the main menu choices, 2-4 the stat labels and 5-6 the style
		// and code labels.
		menuItems = new int[] { 113, 114, 107, 108, 109, 110, 111 };
	}

	public final void drawMenuItems(final int left, final int top) {
		int contentTop = 0;
		// Normal screens leave a full row below the title, small or narrow ones only one font
		// line.
		if (!Config.smallScreen && !Config.narrowScreen) {
			contentTop = top + Config.rowHeight;
		} else {
			contentTop = top + unnamed.TextPanel.getFontHeight((byte) 1);
		}
		switch (this.mode) {
		case 1:
			// main
			this.drawMainMenu(contentTop);
			return;
		case 4:
			// name input, draw typed text
			this.drawNameInput(contentTop);
			return;
		case 5:
			this.drawList(left, contentTop);
			return;
		case 6:
			this.drawStats(contentTop);
			return;
		case 7:
			this.drawSetup(left, contentTop);
			return;
		case 8:
			// confirm
			this.drawConfirm(contentTop);
			return;
		}
	}

	public final boolean onKeyPressed(final int keyCode) {
		int key = keyCode;
		// In name input, a key other than Config.inputKey becomes its game action when that is
		// positive, otherwise its raw code is kept; mapKeyCode is not used here.
		if (this.mode == 4) {
			if (keyCode != Config.inputKey) // char input
			{
				if ((key = ((GameCanvas) unnamed.MainCanvas.instance)
						.getGameAction(keyCode)) <= 0) {
					key = keyCode;
				}
			}
			this.handleTextInput(key);
			return true;
		} else {
			return acceptKey(mapKeyCode(((GameCanvas) unnamed.MainCanvas.instance)
					.getGameAction(keyCode), keyCode));
		}
	}

	public final boolean acceptKey(final int key) {
		switch (this.mode) {
		case 1:
			this.handleMainKey(key);
			break;
		case 5:
			this.handleCursor(key);
			break;
		case 6:
			this.handleValue(key);
			break;
		case 7:
			this.handleToggle(key);
			break;
		case 8:
			// confirm
			this.handleConfirm(key);
			break;
		}
		return true;
	}

	private void handleMainKey(final int key) {
		if (key != -8) {
			if (key == 50 || key == 56) {
				// XOR flips between the two entries, so up and down both toggle.
				this.selectedIndex ^= 1;
			} else if (key == 53) {
				if (this.selectedIndex == 0) {
					// Option 0 spawns a random contestant with randomness switched on, marks it
					// with presetFlag 1 and skips straight to the confirmation step.
					this.currentRecord = this.createRecord();
					this.currentRecord.presetFlag = 1;
					this.fromList = true;
					this.commit();
				} else if (this.selectedIndex == 1) {
					this.currentRecord = new Contestant();
					this.fromList = false;
					setTitleParts(
							Strings.get(154), "",
							unnamed.HudPanel.titleRight);
					this.setState((byte) 4);
				}
			}
		} else {
			((HudPanel) this).engine.checkFlowReady();
		}
	}

	private Contestant createRecord() {
		GameEngine.setRandomEnabled(true);
		return ((unnamed.HudPanel) this).engine.tournament.spawnContestant((byte) 0,
				false);
	}

	private void handleTextInput(int key) {
		// Config.confirmKey or 8 submits; Config.cancelKey first clears the empty-name warning and
		// only a second press leaves to the main menu; any other key is fed to Config.processKey.
		if (key != Config.confirmKey && key != 8) {
			if (key == Config.cancelKey) {
				if (this.inputEmpty) {
					this.inputEmpty = false;
				} else {
					this.inputText = null;
					this.setState((byte) 1);
				}
			} else {
				this.inputText = Config.processKey(key,
						0);
				if (this.inputText != null) {
					this.inputText = this.inputText.trim();
					if (this.inputText.length() > 0) {
						this.inputEmpty = false;
					}
				}
			}
		} else {
			// A non-empty name is stored, the stats are reset and the face grid opens; an empty
			// one keeps the screen open and raises inputEmpty.
			if (this.inputText != null && this.inputText.length() > 0) {
				this.currentRecord.name = this.inputText;
				this.resetValues();
				this.setState((byte) 5);
				return;
			}
			this.inputEmpty = true;
		}
	}

	private void handleCursor(final int key) {
		// The grid has three columns: 50 and 56 move a row, 52 and 54 one cell; leaving either end
		// wraps to the last or first face rather than the same column, e.g. with 12 faces index 1
		// minus 3 gives 11.
		switch (key) {
		case -8:
			this.setState((byte) 4);
			break;
		case 50:
			this.selectedIndex -= 3;
			if (this.selectedIndex < 0) {
				this.selectedIndex = Config.faceCount - 1;
			}
			break;
		case 52:
			--this.selectedIndex;
			if (this.selectedIndex < 0) {
				this.selectedIndex = Config.faceCount - 1;
			}
			break;
		case 53:
			this.currentRecord.avatar = (byte) this.selectedIndex;
			this.setState((byte) 6);
			break;
		case 54:
			++this.selectedIndex;
			if (this.selectedIndex > Config.faceCount - 1) {
				this.selectedIndex = 0;
			}
			break;
		case 56:
			this.selectedIndex += 3;
			if (this.selectedIndex > Config.faceCount - 1) {
				this.selectedIndex = 0;
			}
			break;
		}
		// Key 48 stores the face without leaving the grid.
		if (key == 48) {
			this.currentRecord.avatar = (byte) this.selectedIndex;
		}
	}

	private void handleValue(final int key) {
		if (key == 53) {
			this.setState((byte) 7);
		} else if (key == 50) {
			--this.selectedIndex;
			if (this.selectedIndex < 0) {
				this.selectedIndex = 2;
			}
		} else if (key == 52) {
			// Lowering is refused when no point has been spent, i.e. all 5 remain; a stat already
			// at its minimum is clamped back and returns no point.
			if (this.currentRecord.bonusPoints < 0 || this.currentRecord.bonusPoints >= 5) {
				return;
			}
			int changed = 1;
			if (this.selectedIndex == 0) {
				--this.currentRecord.firstStat;
				if (this.currentRecord.firstStat < this.minValueA) {
					this.currentRecord.firstStat = this.minValueA;
					changed = 0;
				}
			} else if (this.selectedIndex == 1) {
				--this.currentRecord.secondStat;
				if (this.currentRecord.secondStat < this.minValueB) {
					this.currentRecord.secondStat = this.minValueB;
					changed = 0;
				}
			} else if (this.selectedIndex == 2) {
				--this.currentRecord.thirdStat;
				if (this.currentRecord.thirdStat < this.minValueC) {
					this.currentRecord.thirdStat = this.minValueC;
					changed = 0;
				}
			}
			// a lowered stat returns its point
			if (changed != 0) {
				++this.currentRecord.bonusPoints;
			}
		} else if (key == 56) {
			++this.selectedIndex;
			if (this.selectedIndex > 2) {
				this.selectedIndex = 0;
			}
		}
		if (key == 54) {
			// Raising needs 1 to 5 points left; a stat already at 10 is clamped and spends
			// nothing. Example: firstStat 9 with 4 points becomes 10 with 3, and a further press
			// leaves 10 with 3.
			if (this.currentRecord.bonusPoints <= 0 || this.currentRecord.bonusPoints > 5) {
				return;
			}
			int changed = 1;
			if (this.selectedIndex == 0) {
				++this.currentRecord.firstStat;
				if (this.currentRecord.firstStat > 10) {
					this.currentRecord.firstStat = 10;
					changed = 0;
				}
			} else if (this.selectedIndex == 1) {
				++this.currentRecord.secondStat;
				if (this.currentRecord.secondStat > 10) {
					this.currentRecord.secondStat = 10;
					changed = 0;
				}
			} else if (this.selectedIndex == 2) {
				++this.currentRecord.thirdStat;
				if (this.currentRecord.thirdStat > 10) {
					this.currentRecord.thirdStat = 10;
					changed = 0;
				}
			}
			if (changed != 0) {
				--this.currentRecord.bonusPoints;
			}
		} else if (key == -8) {
			// Back returns to the face grid; the points already spent stay on the record, since
			// only a name submission resets them.
			this.setState((byte) 5);
		}
	}

	private void commit() {
		this.confirming = false;
		this.setState((byte) 8);
	}

	private void handleToggle(final int key) {
		if (key == -8) {
			this.setState((byte) 6);
		} else if (key == 50 || key == 56) {
			this.selectedIndex ^= 1;
		} else if (key == 52) {
			if (this.selectedIndex == 0) {
				this.currentRecord.style ^= 1;
			} else if (this.selectedIndex == 1) {
				--this.currentRecord.codeIndex;
				if (this.currentRecord.codeIndex < 0) {
					this.currentRecord.codeIndex = 6;
				}
			}
		} else if (key == 54) {
			if (this.selectedIndex == 0) {
				this.currentRecord.style ^= 1;
			} else if (this.selectedIndex == 1) {
				++this.currentRecord.codeIndex;
				if (this.currentRecord.codeIndex > 6) {
					this.currentRecord.codeIndex = 0;
				}
			}
		} else if (key == 53) {
			this.commit();
		}
	}

	private void handleConfirm(final int key) {
		// Two stages: the first 53 asks the question, a second 53 adds the record to the current
		// slot, advances the choice stage and lets the engine move on; -8 during the question only
		// cancels it.
		if (this.confirming) {
			if (key != -8) {
				if (key == 53) {
					((unnamed.HudPanel) this).engine.getCurrentSlot()
							.addRecord(this.currentRecord);
					((unnamed.HudPanel) this).engine.setChoiceStage(
							((unnamed.HudPanel) this).engine.choiceStage, 1);
					((HudPanel) this).engine.checkFlowReady();
				}
			} else {
				this.confirming = false;
			}
		} else if (key == 53) {
			this.confirming = true;
		} else if (key == -8) {
			// Back goes to the main menu for a spawned record, to the style step for a custom one.
			if (this.fromList) {
				this.setState((byte) 1);
			} else {
				this.setState((byte) 7);
			}
		}
	}

	private void drawMainMenu(final int top) {
		setTitleParts(
				(this.selectedIndex == 0) ? unnamed.HudPanel.titleLeft
						: unnamed.HudPanel.titleLeft, "",
				unnamed.HudPanel.titleRight);
		painter.drawTextLine(Strings.get(112),
				painter.centerX, top, (byte) 0, 17);
		// Rows start below the heading by one font line plus half a row.
		int rowY = top + (unnamed.TextPanel.getFontHeight((byte) 0) + (Config.rowHeight >> 1));
		for (int i = 0; i < 2; ++i) {
			this.drawMenuLabel(Strings.get(this.menuItems[i]),
					super.itemPadding, rowY, i == this.selectedIndex);
			rowY += Config.rowHeight;
		}
	}

	private void drawNameInput(final int top) {
		// The box is at least 150 pixels wide, or centerX when that is larger, e.g. centerX 160
		// gives a 160-pixel box.
		int boxWidth = 150;
		if (painter.centerX > 150) {
			boxWidth = painter.centerX;
		}
		if (this.showHint) {
			Config.startInput(0);
		}
		painter.drawTextLine(Strings.get(115),
				painter.centerX, top, (byte) 1, 17);
		final int secondLine = top + Config.rowHeight;
		painter.drawTextLine(Strings.get(116),
				painter.centerX, secondLine, (byte) 1, 17);
		final int boxHeight = unnamed.TextPanel.getFontHeight((byte) 1) + 2;
		final int boxTop = secondLine + unnamed.TextPanel.getFontHeight((byte) 1);
		// textY centres the text line vertically inside the box.
		final int textY = boxTop + boxHeight / 2 - painter.getHalfFontHeight((byte) 1)
				+ 1;
		painter.drawBorderedRect(painter.centerX
				- boxWidth / 2, boxTop, boxWidth, boxHeight, 13746066, 16777215);
		if (this.inputEmpty) {
			this.setTitleParts("", "", unnamed.HudPanel.titleRight);
			painter.drawTextLine(
					Strings.get(115), painter.centerX, textY,
					(byte) 1, 17);
			return;
		}
		this.setTitleParts(
				Strings.get(154), "",
				unnamed.HudPanel.titleRight);
		// blinking cursor
		if (this.toggled) {
			this.toggled = false;
		} else {
			this.toggled = true;
		}
		int hint_w = 0;
		// With the text centred at centerX + 6 (anchor 17), its right end is centerX + 6 + w/2,
		// and hint_w = w + 12 puts the cursor there. Example: w 40 spans centerX - 14 to centerX +
		// 26 and the cursor starts at centerX + 26; without text it starts at centerX.
		if (this.inputText != null && this.inputText.length() > 0) {
			painter.drawTextLine(this.inputText, painter.centerX + 6,
					textY, (byte) 1, 17);
			if ((hint_w = unnamed.TextPanel.getTextWidth((byte) 1, this.inputText)) > 0) {
				hint_w += 12;
			} else {
				hint_w = -6;
			}
		}
		// The cursor alternates each frame between this colour and black.
		int color = 8708583;
		if (this.toggled) {
			color = 0;
		}

		final int cursorY = textY + unnamed.TextPanel.getFontHeight((byte) 1) - 4;
		painter.fillRect(
				painter.centerX + hint_w / 2, cursorY, 6, 2,
				color);
		painter.drawTextLine((new StringBuffer())
				.append(Strings.get(199)).append(" 8 ")
				.append(Strings.get(200)).toString(), painter.centerX,
				boxTop + boxHeight + 20, (byte) 1, 17);
	}

	private void drawList(final int left, final int top) {
		final int width = screen.faces[0].getWidth();
		final int height = screen.faces[0].getHeight();
		int cellWidth = width;
		int cellHeight = height + 15;
		int extra = 0;
		int firstCell = 0;
		final int stepX = cellWidth + 15;
		// Centres the three columns: two column steps plus one face width.
		final int gridLeft = painter.centerX - (stepX + stepX + width) / 2;
		painter.drawTextLine(Strings.get(117),
				painter.centerX, top - unnamed.TextPanel.getFontHeight((byte) 1),
				(byte) 1, 17);
		final int available = painter.height - top - Config.bottomMargin;
		final int fullHeight = (cellHeight - 3) * 6 + 4 - 15;
		int gridHeight;
		// if all rows don't fit, show three rows with a scroll bar
		if (available < fullHeight) {
			this.layoutBelow = true;
			gridHeight = (cellHeight - 3) * 3 - 15;
		} else {
			this.layoutBelow = false;
			gridHeight = fullHeight;
		}
		// The grid is centred in the space between top and the bottom margin.
		final int gridTop = top + (available - gridHeight >> 1);
		int visibleIndex;
		// In three-row layout a selection past the first page (9 cells, 6 on small screens, which
		// show two rows) shows the page that holds it.
		final int pageCells = Config.smallScreen ? 6 : 9;
		if (this.selectedIndex >= pageCells && this.layoutBelow) {
			firstCell = this.selectedIndex / pageCells * pageCells;
			visibleIndex = this.selectedIndex - firstCell;
		} else {
			visibleIndex = this.selectedIndex;
		}
		// The highlight frame sits 5 pixels outside the selected face, at column selectedIndex % 3
		// and its row within the shown page; e.g. index 10 with 9-cell pages gives firstCell 9,
		// row 0, column 1.
		painter.drawBorderedRect(-5 + gridLeft + this.selectedIndex
				% 3 * stepX, -5 + gridTop + visibleIndex / 3 * (cellHeight - 3),
				width + 9, height + 9, 16775798, 16777215);
		int counter = 0;
		// Two rows on small screens, six when every row fits, otherwise three.
		int rows = 3;
		if (Config.smallScreen) {
			rows = 2;
		} else if (!this.layoutBelow) {
			rows = 6;
		}
		for (int i = 0; i < rows; ++i) {
			for (int j = 0; j < 3; ++j) {
				final int cell;
				// Cells at or beyond Config.faceCount are left empty.
				if ((cell = i * 3 + j + firstCell) < Config.faceCount) {
					this.drawIconAt(gridLeft + j * stepX, gridTop + i * (cellHeight - 3), cell);
				}
			}
		}
		if (this.layoutBelow) {
			this.drawScrollBar(gridTop + 10 - 19, this.topY - 10 - 2);
		}
	}

	private void drawScrollBar(final int top, final int bottom) {
		int barHeight = bottom - top - 22;
		if (Config.smallScreen) {
			barHeight = bottom - top - 2;
		}
		// The thumb is half the bar (a third on small screens) and moves one thumb length per
		// page; e.g. a 100-pixel bar with index 10 and 9-cell pages puts the thumb at top + 50.
		int thumbHeight = barHeight >> 1;
		if (Config.smallScreen) {
			thumbHeight = barHeight / 3;
		}
		final int page = this.selectedIndex / (Config.smallScreen ? 6 : 9);
		painter.fillRect(painter.width - 6, top, 4, barHeight, 0);
		painter.fillRect(painter.width - 6
				+ 1, top + page * thumbHeight, 2, thumbHeight - 2,
				13746066);
	}

	private void drawStats(final int top) {
		painter.drawTextLine(Strings.get(118),
				painter.centerX, top, (byte) 1, 17);
		// Values share one column, placed 24 pixels plus the side margin left of the scroll bar
		// image's width.
		final int valueX = screen.scrollBar.getWidth()
				- Config.sideMargin - 24;
		int rowTop = top
				+ (unnamed.TextPanel.getFontHeight((byte) 1) + (Config.rowHeight >> 1));
		for (int i = 0; i < 3; ++i) {
			this.drawMenuText(
					Strings.get(this.menuItems[2 + i]), 10,
					rowTop + i * Config.rowHeight, i == this.selectedIndex, 20, (byte) 1, false);
		}
		this.drawStatValue(valueX, rowTop, this.currentRecord.firstStat, 0);
		this.drawStatValue(valueX, rowTop, this.currentRecord.secondStat, 1);
		this.drawStatValue(valueX, rowTop, this.currentRecord.thirdStat, 2);
		int textY = rowTop + Config.rowHeight * 3;
		// On small screens the points text goes above the rows instead of below them.
		if (Config.smallScreen) {
			textY = rowTop - unnamed.TextPanel.getFontHeight((byte) 1) * 3;
		}
		String s = Strings.get(120) + " " + "'"
				+ this.currentRecord.bonusPoints + "'" + " "
				+ Strings.get(121);
		// With no points left, a different leading text is used.
		if (this.currentRecord.bonusPoints <= 0) {
			s = Strings.get(119) + " " + "'"
					+ this.currentRecord.bonusPoints + "'" + " "
					+ Strings.get(121);
		}
		painter.splitLines(s, super.menuWidth, (byte) 1);
		painter.drawStoredText(painter.centerX, textY, (byte) 1,
				17);
	}

	private void drawStatValue(final int x, final int top, byte value,
			final int row) {
		final int textHeight = painter.getHalfFontHeight((byte) 1);
		// Each arrow is disabled while the value sits on that limit, e.g. firstStat 8 shows no
		// lowering arrow; the remaining points are not taken into account.
		byte min = 0;
		int max = 0;
		if (row == 0) {
			min = this.minValueA;
			max = 10;
		}
		if (row == 1) {
			min = this.minValueB;
			max = 10;
		}
		if (row == 2) {
			min = this.minValueC;
			max = 10;
		}
		final int rowY = top + Config.rowHeight * row;
		painter.drawTextLine(
				(new StringBuffer()).append(value).toString(), x, rowY - textHeight,
				(byte) 1, 17);
		painter.drawScrollArrowsAnimated(x, rowY - (unnamed.TextPanel.getArrowSize() >> 1),
				36, 15270494, row == this.selectedIndex,
				value != min, value != max);
	}

	private void drawSetup(final int left, final int top) {
		final int rowTop = top
				+ (unnamed.TextPanel.getFontHeight((byte) 1) + (Config.rowHeight >> 1));
		final int valueX = left + painter.centerX;
		// Value boxes are at least 46 and 70 pixels wide, grown to fit the text 16F and both style
		// names plus 12 pixels.
		int codeBoxWidth = 46;
		if (unnamed.TextPanel.getTextWidth((byte) 1, "16F") + 12 > 46) {
			codeBoxWidth = unnamed.TextPanel.getTextWidth((byte) 1, "16F") + 12;
		}
		int styleBoxWidth = 70;
		if (unnamed.TextPanel.getTextWidth((byte) 1,
				Strings.get(134)) + 12 > 70) {
			styleBoxWidth = unnamed.TextPanel.getTextWidth((byte) 1,
					Strings.get(134)) + 12;
		}
		if (unnamed.TextPanel.getTextWidth((byte) 1,
				Strings.get(135)) + 12 > styleBoxWidth) {
			styleBoxWidth = unnamed.TextPanel.getTextWidth((byte) 1,
					Strings.get(135)) + 12;
		}
		painter.drawTextLine(Strings.get(122),
				painter.centerX, top, (byte) 1, 17);
		final int textHeight = painter.getHalfFontHeight((byte) 1);
		for (int i = 0; i < 2; ++i) {
			this.drawMenuText(
					Strings.get(this.menuItems[5 + i]), 10, rowTop
							+ i * Config.rowHeight, i == this.selectedIndex, 20,
					(byte) 1, false);
			painter.drawScrollArrows(valueX, rowTop + i
					* Config.rowHeight - (unnamed.TextPanel.getArrowSize() >> 1),
					(i == 0) ? styleBoxWidth : codeBoxWidth, 15270494, i == this.selectedIndex);
		}
		painter.drawTextLine(
				Strings.get(134 + this.currentRecord.style), valueX, rowTop
						- textHeight, (byte) 1, 17);
		painter.drawTextLine(
				((HudPanel) this).engine.codeNames[this.currentRecord.codeIndex],
				valueX, rowTop + Config.rowHeight - textHeight, (byte) 1, 17);
		// With the style row selected, the description of the current style is wrapped and drawn
		// above topY.
		if (this.selectedIndex == 0) {
			painter.showTextWrapped(
					Strings.get(209 + this.currentRecord.style),
					super.menuWidth, (byte) 1);
			painter.drawCenteredText(
					Strings.get(134 + this.currentRecord.style), left,
					this.topY - painter.getContentHeight());
		}
	}

	private void drawConfirm(final int top) {
		// During the question the title changes and only the question is drawn.
		if (this.confirming) {
			this.setTitleParts(Strings.get(95), "",
					Strings.get(94));
			painter.drawTextLine(Strings.get(123),
					painter.centerX, painter.centerY - 10,
					(byte) 0, 17);
			return;
		}
		this.setTitleParts(Strings.get(157), "",
				unnamed.HudPanel.titleRight);
		int panelTop;
		// Normal screens place the info panel 13 pixels lower than small or narrow ones.
		if (!Config.smallScreen && !Config.narrowScreen) {
			panelTop = top + 13;
		} else {
			panelTop = top;
		}
		this.drawInfoPanel(this.currentRecord, panelTop, false);
	}
}
