/*
 * Shows a long scrolling text of twelve numbered sections, each a heading followed by its body,
 * and lets the player scroll it a few lines at a time. onEnter takes the engine's pending key as
 * the section to open, loadItems joins the 24 strings and wraps them into lines, and selectCurrent
 * moves the cursor to the line equal to that heading. drawMenuItems draws the lines from the
 * cursor down and sets pageSize, which acceptKey and drawScrollbar then use; until the first draw
 * pageSize is 0. The back key returns to parentScreen if one is set, otherwise it hands control to
 * the engine.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class ListMenu extends MenuScreen {
	/**
	 * Font style byte passed to getFontHeight, splitLines and drawText for body lines; headings
	 * are drawn with style 0 instead.
	 */
	private byte itemWidth;
	public static int scrollStep = 3;
	private int listWidth;

	private int visibleCount;
	public int listTop;
	public int lineHeight;
	public String[] labels;
	/**
	 * Number of strings joined by loadItems: twelve heading and body pairs, so labels gets half as
	 * many slots.
	 */
	private int labelCount; // 24
	/**
	 * Index of the first wrapped line drawn; set by selectCurrent and moved by acceptKey.
	 */
	private int cursor;

	private int itemCount;
	/**
	 * Lines that fit below listTop, recomputed on every drawMenuItems call.
	 */
	private int pageSize;

	public Vector items;
	public String selectedItem = "";
	/**
	 * Heading index into labels, so it must stay within 0 to 11; taken from the engine's pending
	 * key on entry.
	 */
	public byte selectedIndex2 = 0;

	public BowlingScreen parentScreen;

	public ListMenu() {
		labelCount = 24;
		labels = new String[labelCount / 2];
		itemWidth = 1;
		// Text is wrapped to seven eighths of the screen width, e.g. 210 pixels on a 240-pixel
		// screen.
		listWidth = painter.width
				- painter.width / 8;
	}

	public final void onEnter() {
		if (((unnamed.HudPanel) this).engine.keyPending) {
			selectedIndex2 = (byte) ((unnamed.HudPanel) this).engine
					.consumePendingKey();
		}
		loadItems();
	}

	public final void loadItems() {
		String[] parts = new String[labelCount];
		String text = "";
		setTitleParts("", "", unnamed.HudPanel.titleRight);
		title = Strings.get(66);

		// Even slots hold a heading prefixed with its number, odd slots hold that heading's body.
		parts[0] = (new StringBuffer()).append(1).append(Strings.get(160)).toString();
		parts[1] = Strings.get(161);
		parts[2] = (new StringBuffer()).append(2).append(Strings.get(162)).toString();
		parts[3] = Strings.get(163);
		parts[4] = (new StringBuffer()).append(3).append(Strings.get(164)).toString();
		parts[5] = Strings.get(165);
		parts[6] = (new StringBuffer()).append(4).append(Strings.get(166)).toString();
		parts[7] = Strings.get(167);
		parts[8] = (new StringBuffer()).append(5).append(Strings.get(168)).toString();
		parts[9] = Strings.get(169);
		parts[10] = (new StringBuffer()).append(6).append(Strings.get(170)).toString();
		parts[11] = Strings.get(171);
		parts[12] = (new StringBuffer()).append(7).append(Strings.get(172)).toString();
		parts[13] = Strings.get(173);
		parts[14] = (new StringBuffer()).append(8).append(Strings.get(174)).toString();
		parts[15] = Strings.get(175);
		parts[16] = (new StringBuffer()).append(9).append(Strings.get(176)).toString();
		parts[17] = Strings.get(177);
		parts[18] = (new StringBuffer()).append(10).append(Strings.get(180)).toString();
		parts[19] = Strings.get(181);
		parts[20] = (new StringBuffer()).append(11).append(Strings.get(182)).toString();
		parts[21] = Strings.get(183);
		parts[22] = (new StringBuffer()).append(12).append(Strings.get(178)).toString();
		String extra = Strings.get(179);
		// The last body gets a hint appended only when checkRestart(true) is true; without the HUD
		// the hint has its XXX placeholder replaced by currentHint.
		if (unnamed.HudPanel.visible) {
			if (Strings.getInstance().checkRestart(true)) {
				String hint = Strings.get(336);
				extra = (new StringBuffer()).append(extra).append(hint).toString();
			}
		} else {
			if (Strings.getInstance().checkRestart(true)) {
				String hint = Strings.get(341);
				extra = (new StringBuffer()).append(extra).append(unnamed.HudPanel.replaceAll(hint, "XXX", unnamed.MenuScreen.currentHint)).toString();
			}
		}
		parts[23] = extra;
		// The parts are joined with no separator, so line breaks come only from splitLines; each
		// even part is also kept in labels, e.g. parts[4] becomes labels[2].
		for (int i = 0; i < 24; i++) {
			text = (new StringBuffer()).append(text).append(parts[i]).toString();
			if (i % 2 == 0) {
				labels[i / 2] = parts[i];
			}
		}

		lineHeight = unnamed.TextPanel.getFontHeight(itemWidth);
		listTop = 0;
		// All twelve headings count as visible, so isLabelVisible checks every label.
		visibleCount = 12;
		items = painter.splitLines(text, listWidth, itemWidth);
		selectCurrent();
		System.gc();
	}

	/**
	 * Counts the lines and scrolls to the line that equals the chosen heading. A heading that gets
	 * wrapped or is empty leaves the cursor as it was.
	 */
	private void selectCurrent() {
		selectedItem = labels[selectedIndex2];
		// itemCount is refreshed here because the wrapped line count changes whenever loadItems
		// rebuilds the text.
		itemCount = items.size();
		if (!selectedItem.equals("")) {
			Enumeration e = items.elements();
			int index = 0;
			String item;
			do {
				if (!e.hasMoreElements())
					return;
				if ((item = (String) e.nextElement()).equals(selectedItem)) {
					cursor = index;
					return;
				}
				index++;
			} while (true);
		}
	}

	public final void drawMenuItems(int left, int top) {
		listTop = top + 10;
		int count = 0;
		int y = listTop;

		for (int i = 0; i < itemCount; i++) {

			// Lines above the cursor are skipped, and so are lines that would fall past the bottom
			// margin, so the loop walks the whole list on every draw.
			if (i >= cursor) {
				String item = (String) items.elementAt(i);

				if (y <= topY
						- lineHeight - 10) {

					// headings are drawn at the left margin
					if (isLabelVisible(item)) {
						painter.drawText(item, 5, y, (byte) 0);
					} else {
						// Body lines start at centerX minus half of listWidth, which centres the
						// wrapped block on screen.
						painter.drawText(item,
								painter.centerX - listWidth / 2, y,
								itemWidth);
					}
					y += lineHeight;

				}
			}
		}
		// Example: topY 300, listTop 40 and lineHeight 20 give (300 - 40 - 20 - 10) / 20 = 11
		// lines per page.
		pageSize = (topY - listTop - lineHeight - 10)
				/ lineHeight;
		drawScrollbar(top + 10 + 2, topY - 10 - 2);
	}

	private void drawScrollbar(int start, final int end) {
		final int range = end - start;
		final int width = screen.sideScroll.getWidth();
		// The arrow's travel is the track length less the arrow image height, so at the bottom
		// position the whole image still lies on the track.
		final int height = range - screen.sideScroll.getHeight();
		final int maxCursor = itemCount
				- pageSize;
		// The arrow moves in proportion to the scroll position: with a travel of 100, cursor 5 and
		// maxCursor 20, it sits 25 pixels below start. With maxCursor 0 (text that fills the page
		// exactly) it stays at start.
		final int arrowY = maxCursor == 0 ? start : start + height * cursor / maxCursor;
		painter.drawImage(screen.sideScroll,
				painter.width - (width + 1), arrowY, 20);
	}

	/**
	 * True when the line equals any heading; drawMenuItems then draws it at the left margin in
	 * style 0.
	 */
	private boolean isLabelVisible(String item) {
		for (int i = 0; i < visibleCount; i++) {
			if (labels[i].equals(item)) {
				return true;
			}
		}
		return false;
	}

	public final boolean onKeyPressed(int keyCode) {
		return acceptKey(mapKeyCode(
				((GameCanvas) unnamed.MainCanvas.instance).getGameAction(keyCode), keyCode));
	}

	public final boolean acceptKey(final int key) {
		// Key 50 scrolls up and key 56 down by scrollStep, clamped to 0 and to itemCount minus
		// pageSize; e.g. with 40 lines, a page of 11 and cursor 27, a down press gives 29, not 30.
		if (key == 50) {
			if (cursor > 0) {
				cursor -= scrollStep;
				if (cursor < 0) {
					cursor = 0;
				}
			}
		} else if (key == 56) {
			cursor += scrollStep;
			if (cursor > itemCount
					- pageSize) {
				cursor = itemCount
						- pageSize;
			}
		}

		// Back key: parentScreen is cleared once used, so the next back goes to the engine;
		// lastActivity is reset to 0.
		if (key == -8) {
			if (parentScreen != null) {
				((GameCanvas) unnamed.MainCanvas.instance).currentScreen = parentScreen;
				parentScreen = null;
				this.options.lastActivity = 0L;
			} else {
				((unnamed.HudPanel) this).engine.checkFlowReady();
			}
		}
		return true;
	}

}
