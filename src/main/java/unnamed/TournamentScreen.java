package unnamed;

/**
 * The tournament of the bowler picked for the career. As screen 103 it shows the bracket of
 * sixteen: from the career menu the saved one, or a new one at the bowler's rank when none is
 * saved, and after a match the one in memory. As screen 104 it shows the bowler's next match and
 * starts it.
 */
public final class TournamentScreen extends MenuScreen {
    /**
     * True for screen 104, the next match; false for screen 103, the bracket.
     */
    private boolean match;
    private Tournament tournament;
    private int place;

    public TournamentScreen(boolean match) {
        this.match = match;
        this.menuItems = new int[0];
    }

    public final void onEnter() {
        tournament = ((HudPanel) this).engine.tournament;
        if (match) {
            // A pending key set by the bracket screen carries the bowler's slot; without one, the
            // tournament's current slot is used.
            place = ((HudPanel) this).engine.keyPending ? ((HudPanel) this).engine.consumePendingKey()
                    : tournament.currentSlot;
            Tournament.Slot mine = tournament.slots[place];
            ((HudPanel) this).engine.setItem((byte) 0, mine.contestant);
            ((HudPanel) this).engine.setItemWithValue((byte) 1,
                    tournament.slots[mine.matches[mine.currentRound].opponent].contestant,
                    (byte) (mine.currentRound + tournament.round * 4 + 1));
            title = Strings.get(104) + " " + (mine.currentRound + 1);
        } else {
            // Back from a match, the bracket in memory holds its result, which a loss does not save.
            if (tournament.myResult != 0) {
                tournament.myResult = 0;
            } else if (!tournament.loadTournament()) {
                Contestant bowler = ((HudPanel) this).engine.getItem((byte) 0);
                // The starting round is the rank, capped at 3; rank 5 starts at round 3.
                tournament.round = (byte) (bowler.rank > 3 ? 3 : bowler.rank);
                tournament.placeContestant(bowler);
            }
            place = tournament.currentSlot;
            title = Strings.get(103);
        }
        setTitleParts(HudPanel.titleLeft, "", HudPanel.titleRight);
        Config.repaintNeeded = true;
    }

    /**
     * The round the bowler plays next, or -1 once out of the tournament, or 4 as its champion.
     */
    private int nextRound() {
        Tournament.Slot mine = tournament.slots[place];
        // Outcome 0 is unplayed, 1 a win, 2 a loss. A loss ends the run; after four wins the
        // bowler is champion.
        for (int r = 0; r < 4; r++) {
            if (mine.matches[r].outcome == 2) {
                return -1;
            }
            if (mine.matches[r].outcome == 0) {
                return r;
            }
        }
        return 4;
    }

    public final void drawMenuItems(int x, int top) {
        int fontHeight = TextPanel.getFontHeight((byte) 2);
        if (match) {
            int y = top + 4;
            y += drawItemPanel(y, ((HudPanel) this).engine.leftItem, true, 1, false) + 6;
            drawItemPanel(y, ((HudPanel) this).engine.rightItem, true, 2, false);
            return;
        }
        int round = nextRound();
        int y = top + 2;
        for (int i = 0; i < tournament.slots.length; i++) {
            Tournament.Slot slot = tournament.slots[i];
            // Sixteen slots fill two columns of eight. Slot 9 is row 1 of the right column.
            int column = i / 8;
            int rowY = y + (i % 8) * (fontHeight + 2);
            int left = column == 0 ? 2 : painter.centerX + 2;
            boolean out = false;
            int wins = 0;
            for (int r = 0; r < 4; r++) {
                out |= slot.matches[r].outcome == 2;
                wins += slot.matches[r].outcome == 1 ? 1 : 0;
            }
            if (i == place) {
                painter.fillRect(left - 2, rowY, painter.centerX - 2, fontHeight, 0x2494BB);
            }
            String name = Config.fitText(painter, (byte) 2, slot.contestant.name, painter.centerX - 20);
            painter.drawTextLine(name, left, rowY, (byte) 2, 20);
            // An eliminated bowler shows "-" in place of a win count.
            painter.drawTextLine(out ? "-" : "" + wins, left + painter.centerX - 6, rowY, (byte) 2, 24);
        }
        String state = round == -1 ? Strings.get(198) : round == 4 ? Strings.get(197)
                : Strings.get(104) + " " + (round + 1);
        // The status line sits below the eight rows.
        painter.drawTextLine(state, painter.centerX, y + 8 * (fontHeight + 2) + 2, (byte) 1, 17);
    }

    public final boolean acceptKey(int keyCode) {
        if (keyCode == -8) {
            ((HudPanel) this).engine.checkFlowReady();
        } else if (keyCode == 53) {
            if (match) {
                // The round is read before the match starts, so the award goes by the round being
                // played.
                int round = tournament.slots[place].currentRound;
                ((HudPanel) this).engine.showItemPairFull(((HudPanel) this).engine.getItem((byte) 0),
                        ((HudPanel) this).engine.getItem((byte) 1), 2, false, 10, GameEngine.toShortFlag(true),
                        (byte) 1, 0);
                // The final's win and the semi-final's win are awards of their own.
                ((HudPanel) this).engine.setEffect((byte) 4, round == 3 ? 2 : round == 2 ? 1 : 0);
                ((HudPanel) this).engine.transitionTo(5, 4);
            } else if (nextRound() >= 0 && nextRound() < 4) {
                ((HudPanel) this).engine.setPendingKey(place);
                ((HudPanel) this).engine.setFlowState(104);
            } else {
                // A finished tournament is cleared, so the next one starts afresh.
                tournament.resetTournament();
                ((HudPanel) this).engine.checkFlowReady();
            }
        }
        // Every key is taken, including those that do nothing here.
        return true;
    }
}
