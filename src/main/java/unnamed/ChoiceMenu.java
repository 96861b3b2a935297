/*
 * Runs a menu over the engine's slots: the player picks slots, pages through a chosen slot's
 * contestant details, confirms an action through status-bar dialogs, and hands control back by
 * setting an engine flow state. onEnter copies stage and state from the engine, clears per-slot
 * picks and may open a dialog when slots are unselected. The byte state chooses both what
 * drawMenuItems paints and which handler acceptKey sends a key to, while stage changes how the
 * slot list reacts. The selectMode field and each slot's checked and marked flags are shared
 * between handlers and drawing, and reset clears them together.
 */
package unnamed;

public final class ChoiceMenu extends MenuScreen {
    public byte stage = 0;
    /**
     * Screen mode: 0 and 2 show status-bar dialogs, 1 the slot list, 3 the two detail pages, 4 the
     * picked items; handlers move between these by assigning it.
     */
    public byte state;
    /**
     * Two-pick progress in handleMenuKey: 0 nothing picked, 1 first slot checked, 2 second slot
     * marked; once it reaches 2, drawList switches to state 4.
     */
    public short selectMode = 0;
    /**
     * Passed to every slot's draw as its focus flag; onEnter clears it for stages 0 and 3.
     */
    public boolean focused = true;
    /**
     * This and awaitingResult split the state-2 dialog into two phases: the yes/no question, then
     * the notice shown after confirming.
     */
    public boolean confirming = false;
    public boolean awaitingResult = false;
    public byte pageIndex = 0;
    /**
     * Index of the first contestant entry on detail page 1, moved in steps of two.
     */
    public int scrollOffset = 0;

    public final void onEnter() {
        setStageAndState((byte)this.engine.choiceStage, (byte)this.engine.choiceState);
        this.confirming = false;
        this.awaitingResult = false;
        this.focused = true;
        // Stages 0 and 3 start unfocused with all picks cleared; reset also forces state 1,
        // overriding the state read from the engine.
        switch(this.stage) {
            case 0:
            case 3:
                this.focused = false;
                reset();
                break;
        }
        this.selectedIndex = findSelected();
        int pending;
        // countPending counts unselected slots and, as a side effect, resets every selected slot,
        // so it must run before the refresh loop below.
        if((pending = countPending()) == 3) {
        	this.state = 0;
            super.statusBar.showDialog(this, null, Strings.get(98), (byte)0, (byte)1);
            this.title = Strings.get(97);
        }
        // In stage 0, two pending slots also divert to the state-0 dialog, whose answer
        // handleSingleKey reads.
        if(this.stage == 0 && pending == 2) {
        	this.state = 0;
            super.statusBar.showDialog(this, null, Strings.get(207), (byte)0, (byte)1);
            this.title = Strings.get(208);
        }
        // Each slot's flags may have changed above, so every slot is refreshed before the first
        // draw.
        for(int i = 0; i < this.engine.slots.length; i++)
            this.engine.slots[i].refresh();

    }

    private void setStageAndState(byte stage, byte state) {
    	this.stage = stage;
    	this.state = state;
        // onEnter may replace this title when it opens a dialog.
        this.title = Strings.get(105);
    }

    private int countPending() {
        int count = 0;
        for(int i = 0; i < this.engine.getSlotCount(); i++)
            if(!this.engine.getSlot(i).selected)
                count++;
            else
                this.engine.getSlot(i).reset();

        return count;
    }

    private int findSelected() {
        // Uses selectedIndex itself as the loop variable; with no selected slot it ends equal to
        // the slot count, one past the last valid index.
        for(this.selectedIndex = 0; this.selectedIndex < this.engine.getSlotCount(); this.selectedIndex++)
            if(this.engine.getSlot(this.selectedIndex).selected)
                return this.selectedIndex;

        return this.selectedIndex;
    }

    public final void drawMenuItems(int x, int y) {
        int k = y;
        // k, the content top, is y pushed down by one line gap, or by a font height in compact and
        // large layouts; only states 1, 3 and 4 use it.
        if(!Config.compact && !Config.large)
            k += Config.lineGap;
        else
            k += TextPanel.getFontHeight((byte)1);
        switch(this.state) {
            case 0:
                super.statusBar.draw(this.painter);
                drawDefault();
                break;

            case 1:
                drawList(k);
                break;

            case 2:
                super.statusBar.draw(this.painter);
                drawDefault();
                break;

            case 3:
                if(this.stage == 4)
                    setTitleParts(Strings.get(155), "", HudPanel.titleRight);
                else
                    setTitleParts("", "", HudPanel.titleRight);
                drawPage(k);
                break;

            case 4:
                setTitleParts(HudPanel.titleLeft, "", HudPanel.titleRight);
                drawButtons(k);
                break;
        }
    }

    
    /**
     * Always returns true, so every key counts as handled whatever the state.
     */
    public final boolean acceptKey(int key) {
        switch(this.state) {
            case 0:
                handleSingleKey(key);
                break;

            case 1:
                handleStageKey(key);
                break;

            case 2:
                handleConfirmKey(key);
                break;

            case 3:
                handleSelectKey(key);
                break;

            case 4:
                handleResultKey(key);
                break;
        }
        return true;
    }

    private void drawPage(int y)
    {
      Contestant contestant = this.engine.getSlot(this.selectedIndex).contestant;
      int i = y;
      // Page 0 shows the contestant's info panel; page 1 lists its entries two at a time.
      switch (this.pageIndex) {
        case 0:
          drawInfoPanel(contestant, i, true);
          break;
        case 1:
          i += 10;
          int j = 160;
          // Column width is three quarters of the painter width but at least 160; width 240 gives
          // 180, so the left edge k is centerX minus 90.
          if (this.painter.width * 3 >> 2 > 160)
            j = this.painter.width * 3 >> 2;
          int k = this.painter.centerX - j / 2;
          i += 8;
          String header = Strings.get(100);
          this.painter.drawTextAtCenter(header, 0, i, this.painter.width, this.topY);
          i += 8;
          int m = this.scrollOffset;
          // two slots per page, three lines each
          for (int n = 0; n < 2; n++) {
            if (m < contestant.entries.length)
            {
              this.painter.drawTextLine((m + 1) + ". ", k, i, (byte)1, 20);

              int labelX = k + 14;
              this.painter.drawText(Strings.get(137), labelX, i, (byte) 1);
              int valueX = this.painter.centerX + j / 2;
              // An id of -1 marks an empty entry, drawn as "- -"; otherwise the id offsets into
              // the strings starting at 137.
              if (contestant.entries[m].id != -1) {
                byte slotValue = contestant.entries[(this.scrollOffset + n)].id;
                this.painter.drawTextLine(Strings.get(137 + slotValue), valueX, i, (byte)1, 24);
              }
              else {
                this.painter.drawTextLine("- -", valueX, i, (byte)1, 24);
              }

              int nextY = i + Config.lineGap;
              this.painter.drawTextLine(Strings.get(101), labelX, nextY, (byte)1, 20);
              if (contestant.entries[m].id != -1) {
                this.painter.drawTextLine(contestant.entries[m].time, valueX, nextY, (byte)1, 24);
              }
              else {
                this.painter.drawTextLine("- -", valueX, nextY, (byte)1, 24);
              }

            }

            // Each entry row takes three line gaps, advanced even when the index is past the end,
            // so the indicator position stays fixed.
            i += 3 * Config.lineGap;
            m++;
          }

          int filled = 0;
          // Counts entries up to the first empty one; later entries are not counted.
          for (filled = 0; (filled < contestant.entries.length) && (contestant.entries[filled].id != -1); filled++);
          if ((Config.large) || (Config.compact))
            i -= 5;

          // Two entries per page, so the filled count rounds up to even: 5 filled becomes 6,
          // giving 3 pages, and scrollOffset 4 shows as page 3.
          filled = filled % 2 == 1 ? filled + 1 : filled;
          int pageCount = filled / 2;
          int page = this.scrollOffset / 2 + 1;
          if (pageCount == 0) {
            pageCount = 1;
          }
          // Keeps the page indicator at least two font heights above topY so it does not overlap
          // the footer.
          int maxY = this.topY - (TextPanel.getFontHeight((byte)1) << 1);
          if (i > maxY)
            i = maxY;
          this.painter.drawTextLine("-  " + page + "/" + pageCount + "  -", this.painter.centerX, i, (byte)1, 17);
          this.painter.drawVerticalArrows(this.painter.centerX - 4, i - 8, 19, 16739179, page > 1, page < pageCount);
        }

        // The footer tells which of the two detail pages is showing, with arrows for the 4/6 keys
        // that switch pages.
        int fontHeight = TextPanel.getFontHeight((byte)1);
        String pageLabel = this.pageIndex + 1 + " / 2 " + Strings.get(202);
        this.painter.drawTextLine(pageLabel, this.painter.centerX, this.topY - fontHeight, (byte)1, 17);
        this.painter.drawScrollArrows(this.painter.centerX, this.topY - fontHeight + (TextPanel.getFontHeight((byte)1) >> 1) - (TextPanel.getArrowSize() >> 1), 
          TextPanel.getTextWidth((byte)1, pageLabel) + 16, 15270494, true);
    }

    private void drawList(int y) {
        int imageWidth = screen.faces[0].getWidth();
        // Width left after three images is split into four gaps; width 240 and image width 40 give
        // gap 30 and x = centerX - 90, centring three images with two gaps between them.
        int gap = this.painter.width - 3 * imageWidth >> 2;
        int x = this.painter.centerX - (3 * imageWidth + 2 * gap >> 1);
        int rowY = y + TextPanel.getFontHeight((byte)1);
        // If the image row would cross the vertical centre, it is lifted to end there and the
        // heading is re-centred between the top margin and the row.
        if (rowY + screen.faces[0].getHeight() > this.painter.centerY) {
        	rowY = this.painter.centerY - screen.faces[0].getHeight();
            y = Config.topMargin + (rowY - Config.topMargin >> 1);
        }

        setTitle("");
        if (this.stage == 4) {
            if((this.engine.getSlot(this.selectedIndex)).selected)
            	setTitleParts(Strings.get(145), "", HudPanel.titleRight);
            else
            	setTitle("");
        }
        String heading = Strings.get(102);
        this.painter.drawTextLine(heading, this.painter.centerX, y, (byte)1, 3);
        for (int n = 0; n < this.engine.getSlotCount(); n++) {
        	// Each slot's draw returns its right edge, so adding gap places the next slot.
        	x = this.engine.getSlot(n).draw(this.painter, x, rowY, n == this.selectedIndex, this.focused) + gap;
        }
        // After the second pick the next list frame repaints the backdrop and moves to state 4, so
        // the picked items show from the following frame.
        if (this.selectMode >= 2) {
            Config.repaintNeeded = true;
            drawBackdrop();
            this.state = 4;
        }
    }

    private void drawButtons(int y)
    {
      if (!Config.compact) {
        y += 10;
      }

      // The left item panel's height is returned and used to stack the right panel below it.
      int i = drawItemPanel(y, this.engine.leftItem, true, 1, false);
      if (Config.compact) {
        y += 8;
      }
      else {
        y += 12;
      }

      drawItemPanel(y + i, this.engine.rightItem, true, 2, false);
    }

    
    private void handleResultKey(int key)
    {
      // Key code 53 ('5') clears the picks and hands the engine pending key 1 and flow state 112;
      // -8 only clears them, which also returns to the list.
      if (key == 53) {
        reset();
        this.engine.setPendingKey(1);
        this.engine.setFlowState(112);
      }
      else if (key == -8) {
        reset();
      }
    }

    /**
     * Clears selectMode and every slot's checked and marked flags and returns to list state 1.
     */
    private void reset() {
      this.selectMode = 0;

      for (int i = 0; i < this.engine.getSlotCount(); i++) {
        this.engine.getSlot(i).checked = false;
        this.engine.getSlot(i).marked = false;
      }

      this.state = 1;
    }

    
    private void handleSelectKey(int key)
    {
      Contestant contestant = this.engine.getSlot(this.selectedIndex).contestant;

      int lastSlot = contestant.entries.length - 1;

      if (this.pageIndex == 1) {
        if (key == 50) {
          this.scrollOffset -= 2;
          if (this.scrollOffset < 0)
            this.scrollOffset = 0;
        }
        else if (key == 56) {
          int j = 0;
          // The probe index steps two ahead only while scrollOffset is below 6; scrolling happens
          // only if that entry exists and is filled, then the offset is clamped to the last index.
          int k = this.scrollOffset < 6 ? this.scrollOffset + 2 : this.scrollOffset;

          if ((k <= lastSlot) && (contestant.entries[k].id != -1))
          {
            this.scrollOffset += 2;

            if (this.scrollOffset > lastSlot)
              this.scrollOffset = lastSlot;
          }
        }
      }
      // Only stage 4 can confirm from the details; it opens a yes/no dialog naming the contestant
      // and enters state 2.
      if (key == 53) {
        if (this.stage == 4) {
      	  this.state = 2;
          this.confirming = true;
          this.awaitingResult = false;
          super.statusBar.showDialog(this, Strings.get(155) + " '" + (this.engine.getSlot(this.selectedIndex)).contestant.name + "' ", Strings.get(92), (byte)1, (byte)0);
          this.title = Strings.get(155);
        }
      }
      else if (key == 54) {
        // Keys '6' and '4' flip between pages 0 and 1, wrapping either way.
        this.pageIndex = (byte)(this.pageIndex + 1);
        if (this.pageIndex > 1)
          this.pageIndex = 0;
      }
      else if (key == 52) {
        this.pageIndex = (byte)(this.pageIndex - 1);
        if (this.pageIndex < 0)
          this.pageIndex = 1;
      }
      else if (key == -8)
    	  this.state = 1;
    }

    
    private void handleConfirmKey(int key)
    {
      // The dialog turns the key into an action: 1 and 0 are the two answers handled below, and
      // other values change nothing here.
      byte action = super.statusBar.handleKey(key);

      // In the notice phase, action 0 dismisses it and returns to the list.
      if (this.awaitingResult) {
        if (action == 0) {
          this.awaitingResult = false;
          this.state = 1;
        }

        return;
      }
      if (this.confirming)
      {
        // Answer 1 confirms the slot and shows the follow-up notice; answer 0 returns to detail
        // page 0 at the top.
        if (action == 1) {
          this.awaitingResult = true;
          this.confirming = false;

          (this.engine.getSlot(this.selectedIndex)).confirm();
          super.statusBar.showDialog(this, Strings.get(155), Strings.get(93), (byte)0, (byte)0);
        }
        else if (action == 0) {
          this.confirming = false;
          this.pageIndex = 0;
          this.scrollOffset = 0;
          this.state = 3;
        }
      }
    }

    private void handleListKey(int key) {
      // Up and down ('2', '8') are ignored; left and right are remapped to them so wrapIndexRange
      // moves the cursor across slots 0 to count minus one.
      if ((key == 50) || (key == 56)) {
        return;
      }
      if (key == 52)
        key = 50;
      else if (key == 54) {
        key = 56;
      }

      wrapIndexRange(key, 0, this.engine.getSlotCount() - 1);
      // A selected slot opens its details; any other slot is recorded as currentSlot and the
      // engine moves to flow state 111.
      if (key == 53) {
        if ((this.engine.getSlot(this.selectedIndex)).selected) {
          this.state = 3;
          this.pageIndex = 0;
          this.scrollOffset = 0;
        }
        else if (!(this.engine.getSlot(this.selectedIndex)).selected) {
          this.engine.currentSlot = (byte)this.selectedIndex;
          this.engine.setFlowState(111);
        }
      }
      else if (key == -8) {
        this.engine.checkFlowReady();
      }
    }

    
    private void handleSingleKey(int key)
    {
      byte action = super.statusBar.handleKey(key);

      // Answer 1 starts flow 111 on the first unselected slot, or on -1 when findFirstUnselected
      // finds none.
      if (action == 1) {
        this.engine.currentSlot = (byte)findFirstUnselected();
        this.engine.setFlowState(111);
      }
      else if (action == 0) {
        this.engine.checkFlowReady();
      }
    }

    private int findFirstUnselected()
    {
      for (int i = 0; i < this.engine.getSlotCount(); i++) {
        if (!(this.engine.getSlot(i)).selected) {
          return i;
        }
      }
      return -1;
    }

    private void handleStageKey(int key) {
        // Key '0' opens the details of a selected slot that has a contestant, from any stage.
        if(key == 48 && this.engine.getSlot(this.selectedIndex).contestant != null && (this.engine.getSlot(this.selectedIndex)).selected) {
            this.state = 3;
            this.pageIndex = 0;
            this.scrollOffset = 0;
            return;
        }
        if(this.stage == 4) {
            handleListKey(key);
            return;
        }
        if(this.stage == 0) {
            handleMenuKey(key);
            return;
        }
        if(key == 52) {
            moveCursor(true);
            return;
        }
        if(key == 54) {
            moveCursor(false);
            return;
        }
        if(key == 53) {
            if(this.engine.getSlot(this.selectedIndex).contestant == null)
                return;
            // Each stage records the slot as item 0, then sets its own pending key and flow: stage
            // 1 gives 0 and 105, stage 2 gives 1 and 100, stage 5 gives 1 and 102; other stages
            // ignore the key.
            switch(this.stage) {
            case 1:
                selectCurrent();
                this.engine.setPendingKey(0);
                this.engine.setFlowState(105);
                break;

            case 2:
                selectCurrent();
                this.engine.setPendingKey(1);
                this.engine.setFlowState(100);
                break;

            case 5:
                selectCurrent();
                this.engine.setPendingKey(1);
                this.engine.setFlowState(102);
                break;
            }
            return;
        }
        // Both branches call checkFlowReady; the stage-3 test does not change the outcome.
        if(key == -8)
        	if(this.stage == 3) {
        		this.engine.checkFlowReady();
        		return;
        	} 
        	else 
        	this.engine.checkFlowReady();
    }

    private void selectCurrent() {
    	this.engine.currentSlot = (byte)this.selectedIndex;
    	this.engine.setItem((byte)0, (this.engine.getSlot(this.selectedIndex)).contestant);
    }

    /**
     * Takes at most slot-count steps with wraparound and stops at the first slot that fits
     * selectMode; with three slots, index 0, moving forward, slot 1 unselected and slot 2
     * selected, mode 0 stops at 2. If none fits, the cursor ends back where it started.
     */
    private void moveCursor(boolean backward) {
        for(int i = 0; i < this.engine.getSlotCount(); i++) {
            if(backward) {
                this.selectedIndex--;
                if(this.selectedIndex < 0)
                    this.selectedIndex = this.engine.getSlotCount() - 1;
            } else {
                this.selectedIndex++;
                if(this.selectedIndex > this.engine.getSlotCount() - 1)
                    this.selectedIndex = 0;
            }
            if(this.selectMode == 0) {
                if((this.engine.getSlot(this.selectedIndex)).selected)
                    break;
            } else
            if(this.selectMode == 1 && (this.engine.getSlot(this.selectedIndex)).selected && !(this.engine.getSlot(this.selectedIndex)).checked)
                break;
        }

    }

    /**
     * Stage-0 two-pick flow: the first '5' checks the current slot as item 0 and moves to the next
     * selected, unchecked slot; the second marks that slot as item 1, and in mode 2 '5' does
     * nothing.
     */
    private void handleMenuKey(int key) {
        if(key == 52) {
            moveCursor(true);
            return;
        }
        if(key == 54) {
            moveCursor(false);
            return;
        }
        if(key == 53) {
            if(this.engine.getSlot(this.selectedIndex).contestant == null)
                return;
            // Marks that no single slot is current while items are picked.
            this.engine.currentSlot = -1;
            if(this.selectMode == 0) {
                this.selectMode = 1;
                setSelection((byte)0, true);
                moveCursor(false);
                return;
            }
            if(this.selectMode == 1) {
                this.selectMode = 2;
                setSelection((byte)1, true);
                return;
            }
        } else
        if(key == -8)
            if(this.selectMode == 2) {
                reset();
                return;
            } else
            if(this.selectMode == 1) {
                reset();
                return;
            } else {
            	this.engine.checkFlowReady();
                return;
            }
    }

    /**
     * Kind 0 sets checked and kind 1 sets marked; the engine item is updated only when enabling.
     */
    private void setSelection(byte kind, boolean enabled) {
        if(kind == 0)
        	(this.engine.getSlot(this.selectedIndex)).checked = enabled;
        else
        if(kind == 1)
        	(this.engine.getSlot(this.selectedIndex)).marked = enabled;
        if(enabled)
        	this.engine.setItem(kind, (this.engine.getSlot(this.selectedIndex)).contestant);
    }
    
    
    public final boolean onKeyPressed(int key) {
        // The canvas game action and the raw key are both passed to mapKeyCode, which yields the
        // code acceptKey switches on.
        int k = ((GameCanvas) MainCanvas.instance).getGameAction(key);
        return acceptKey(mapKeyCode(k, key));
    }
}
