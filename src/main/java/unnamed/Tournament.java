/*
 * Runs a sixteen-place, four-round knockout bracket and keeps it in persistent records.
 * placeContestant seats the player's contestant at a random place, fills the other places with
 * generated contestants and pairs neighbours for round 0. recordResult then writes the player's
 * result, settles the rest of that round at random through assignSides, pairs the winners with
 * linkRound and saves. saveTournament and loadTournament share a 326-byte layout keyed by the
 * current save slot's id, and resetTournament overwrites it with zeros so a later load fails.
 * namePool marks generated names as in use and is saved beside the bracket.
 */
package unnamed;

public final class Tournament {
    public byte myResult = 0; /* My result for the last fight
    1: Win; 2: Lose */
    public byte opponentResult = 0; /* Opponent's result for the last fight */
    public byte round; /* Tier used for the spawned contestants */
    /**
     * Index in slots of the player's own place, set by placeContestant or read from the record;
     * loading, saving, resetting and recordResult all treat this place apart from the others.
     */
    public int currentSlot;

    public Slot[] slots; // Slots represents the schedule.

    public int nameIndex = 0; /* Use to return string from the function lookupName,
    cause we can't get multiple values from a function */
    public byte namePool[] = null; // 55 names for kind 0 + 35 names for kind 1, 1 marks a name in use

    /**
     * Builds the sixteen empty places and restores the name-use marks; when no record exists, all
     * 90 names start free.
     */
    public Tournament() {
        slots = new Slot[16];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Slot();
        }

        namePool = Config.loadRecord("namePool", 55 + 35);
        if (namePool == null) {
            namePool = new byte[55 + 35];
            for (int i = 0; i < namePool.length; i++) {
                namePool[i] = 0;
            }
        }
    }

    private static int nextRandom() {
        return (GameEngine.nextRandom());
    }

    /**
     * Seats the given contestant at a random place and a contestant spawned at the tier field in
     * every other place. Places 0 - 7 get seed group 0 and places 8 - 15 get group 1, every place
     * starts at round 0, and linkRound(0) then pairs place 0 with 1, 2 with 3 and so on.
     */
    public final void placeContestant(Contestant contestant) {
        currentSlot = nextRandom() % slots.length;
        for (int i = 0; i < slots.length; i++) {
            if (currentSlot == i) {
                slots[currentSlot].assign(contestant, (byte) (i / 8), (byte) 0);
            } else {
                slots[i].assign(spawnContestant(round, true), (byte) (i / 8), (byte) 0);
            }
        }

        linkRound((byte) 0);
    }

    /**
     * Rebuilds the bracket from the current save slot's record, reading fields in the same order
     * saveTournament writes them. Returns false when the record is absent or its version byte is
     * 0, which is what resetTournament leaves; on success it hands the player and the current
     * opponent to the engine.
     */
    public final boolean loadTournament() {
        int itemSlotId = GameEngine.getInstance().getCurrentSlot().id;
        byte data[];
        data = Config.loadRecord("tournament" + itemSlotId, 326);
        if (data == null) {
            return false;
        }
        int itemBackpackId = 0;
        { // version
            byte version = data[itemBackpackId++];
            if (version == 0) {
                return (false);
            }
        }
        round = data[itemBackpackId++];
        // currentSlot takes four bytes through Config.readInt, so the offset is moved by 4 by
        // hand.
        currentSlot = Config.readInt(data, itemBackpackId);
        itemBackpackId += 4;
        System.out.println();
        for (int i = 0; i < slots.length; i++) {
            slots[i].seedGroup = data[itemBackpackId++];
            slots[i].currentRound = data[itemBackpackId++];

            byte contestantKind = data[itemBackpackId++];
            byte contestantTag = data[itemBackpackId++];
            int nameIndex = Config.readInt(data, itemBackpackId);
            itemBackpackId += 4;
            // The player's place takes the contestant the engine holds rather than a rebuilt one.
            if (i == currentSlot) {
                slots[i].assign(GameEngine.instance.leftItem, slots[i].seedGroup, slots[i].currentRound);
            } else {
                // With a name given, createContestant draws nothing at random, so the stored kind,
                // tag and name give back the same stats and rating that were first rolled. Here
                // round is still the tier field, since the local round is declared further down.
                slots[i].assign(
                        createContestant(round, contestantKind,
                                contestantTag,
                                lookupName(nameIndex, null), true),
                        slots[i].seedGroup,
                        slots[i].currentRound);
            }
            // Matches are read only after assign, because assign resets every match to opponent
            // -1, side 0 and outcome 0.
            slots[i].matches[0].opponent = data[itemBackpackId++];
            slots[i].matches[0].side = data[itemBackpackId++];
            slots[i].matches[0].outcome = data[itemBackpackId++];

            slots[i].matches[1].opponent = data[itemBackpackId++];
            slots[i].matches[1].side = data[itemBackpackId++];
            slots[i].matches[1].outcome = data[itemBackpackId++];

            slots[i].matches[2].opponent = data[itemBackpackId++];
            slots[i].matches[2].side = data[itemBackpackId++];
            slots[i].matches[2].outcome = data[itemBackpackId++];

            slots[i].matches[3].opponent = data[itemBackpackId++];
            slots[i].matches[3].side = data[itemBackpackId++];
            slots[i].matches[3].outcome = data[itemBackpackId++];
        }

        // From here on the local round, the player's reached round, shadows the tier field.
        byte round = slots[currentSlot].currentRound;
        byte opponent = slots[currentSlot].matches[round].opponent;
        /* Showcase 2 items */
        GameEngine.instance.setItem((byte) 0, slots[currentSlot].contestant);
        // The opponent gets the value round + tier * 4 + 1, one number per fight across tiers:
        // tier 1, round 2 gives 2 + 4 + 1 = 7, and tiers 0 - 3 cover 1 - 16.
        GameEngine.instance.setItemWithValue((byte) 1, slots[opponent].contestant,
                (byte) (round + this.round * 4 + 1));
        return (true);
    }

    /**
     * Writes the bracket and the name-use marks to the current save slot's records. It is called
     * only from recordResult after a win, so a loss leaves the stored bracket as it was.
     */
    private void saveTournament() {
        byte data[];
        { // init buffer
            if (slots == null) {
                return;
            }
            // The header of version, tier and currentSlot is 6 bytes; each place takes 8 bytes for
            // seed group, round, kind, avatar and name index plus 3 bytes for each of 4 matches,
            // 20 in all, so 6 + 20 * 16 = 326, the size loadTournament reads.
            int SLOTS_SIZE = (1
                    + 1
                    + 4
                    + ((1 + 1 + 1 + 1 + 4)
                    + ((1 + 1 + 1)) * 4)
                    * 16);
            data = new byte[SLOTS_SIZE];
        }
        int itemBackpackId = 0;
        { // version
            data[itemBackpackId++] = 1;
        }
        data[itemBackpackId++] = round;
        itemBackpackId += Config.writeInt(data, itemBackpackId, currentSlot);
        for (int i = 0; i < slots.length; i++) {
            data[itemBackpackId++] = slots[i].seedGroup;
            data[itemBackpackId++] = slots[i].currentRound;
            data[itemBackpackId++] = slots[i].contestant.kind;
            data[itemBackpackId++] = slots[i].contestant.avatar;
            // Names are stored as their string-table index from findNameIndex and turned back into
            // text by lookupName on load.
            itemBackpackId += Config.writeInt(data, itemBackpackId,
                        findNameIndex(slots[i].contestant.name));

            data[itemBackpackId++] = slots[i].matches[0].opponent;
            data[itemBackpackId++] = slots[i].matches[0].side;
            data[itemBackpackId++] = slots[i].matches[0].outcome;

            data[itemBackpackId++] = slots[i].matches[1].opponent;
            data[itemBackpackId++] = slots[i].matches[1].side;
            data[itemBackpackId++] = slots[i].matches[1].outcome;

            data[itemBackpackId++] = slots[i].matches[2].opponent;
            data[itemBackpackId++] = slots[i].matches[2].side;
            data[itemBackpackId++] = slots[i].matches[2].outcome;

            data[itemBackpackId++] = slots[i].matches[3].opponent;
            data[itemBackpackId++] = slots[i].matches[3].side;
            data[itemBackpackId++] = slots[i].matches[3].outcome;
        }

        { // Save
            int itemSlotId = GameEngine.getInstance().getCurrentSlot().id;
            Config.saveRecord("tournament" + itemSlotId, data, itemBackpackId);
            if (namePool != null) {
                Config.saveRecord("namePool", namePool, 55 + 35);
            }
        }
    }

    /**
     * Ends the current save slot's tournament: frees the name of every place but the player's in
     * namePool, empties all places and writes a zeroed 326-byte record, so the next loadTournament
     * returns false.
     */
    public final void resetTournament() {
        int itemSlotId = GameEngine.getInstance().getCurrentSlot().id;
        if (slots != null) {
            /* Update the namePool */
            if (namePool != null) {
                for (int i = 0; i < slots.length; i++) {
                    // The player's place is skipped; only the other places' names are released.
                    if (i == currentSlot) continue;
                    namePool[findNameIndex(slots[i].contestant.name)] = 0;
                }
                Config.saveRecord("namePool", namePool, 55 + 35);
            }
            if (slots != null) {
                for (int i = 0; i < slots.length; i++) {
                    slots[i].clear();
                }
            }
        }

        byte data[];
        int SLOTS_SIZE = (1
                + 1
                + 4
                + ((1 + 1 + 1 + 1 + 4)
                + ((1 + 1 + 1)) * 4)
                * 16);
        data = new byte[SLOTS_SIZE];
        for (int i = 0; i < data.length; i++) data[i] = 0;

        { // Save
            Config.saveRecord("tournament" + itemSlotId, data, data.length);
        }
    }

    /**
     * Builds a contestant of the given tier. With a null name it draws a kind of 0 or 1, an avatar
     * tag of kind * 9 + (0 - 8), so 0 - 8 or 9 - 17, and a free name of that kind; otherwise it
     * keeps the given values. Stats come from a table row chosen by a hash, so equal kind, tag,
     * name and tier give equal stats and rating.
     */
    private Contestant createContestant(
            byte round, byte kind, byte tag, String name, boolean showStats) {
        byte paramKind = kind;
        byte paramTag = tag;
        String paramName = name;
        Contestant contestant = new Contestant();

        if (name == null) {
            long rand = nextRandom();
            paramKind = (byte) (rand % 2);
            paramTag = (byte) (paramKind * 9 + rand % 9);
            paramName = generateName(paramKind);
        }

        contestant.kind = paramKind;
        contestant.avatar = paramTag;
        contestant.name = paramName;

        // The hash is the name length plus tier, kind and tag plus the sum of the name's character
        // codes.
        int hash = contestant.name.length() + round + paramKind + paramTag;
        for (int i = 0; i < paramName.length(); i++) {
            hash += paramName.charAt(i);
        }

        // Each tier has 5 rows of 5 stats in the table, and the hash picks the row. For example,
        // tier 2 with hash % 5 = 3 reads entries 65 - 69.
        long rand = round * 25;
        rand += (hash % 5) * 5;
        contestant.firstStat = lookupCode((byte) rand);
        rand++;
        contestant.secondStat = lookupCode((byte) rand);
        rand++;
        contestant.thirdStat = lookupCode((byte) rand);
        rand++;
        contestant.style = lookupCode((byte) rand);
        rand++;
        contestant.codeIndex = lookupCode((byte) rand);
        contestant.rank = round;
        // Only with showStats set does the contestant become active and get a rating rolled inside
        // its tier's range.
        if (showStats) {
            int min = 0;
            int max = 0;
            contestant.active = 1;

            // The ranges of tiers 2 and 3 overlap between 210 and 220; a tier outside 0 - 3 leaves
            // both bounds at 0.
            if (contestant.rank == 0) {
                min = 60;
                max = 110;
            } else if (contestant.rank == 1) {
                min = 110;
                max = 170;
            } else if (contestant.rank == 2) {
                min = 170;
                max = 220;
            } else if (contestant.rank == 3) {
                min = 210;
                max = 270;
            }

            contestant.rating = rollInRange(min, max, contestant.firstStat,
                    contestant.secondStat, contestant.thirdStat, hash);
        }
        // The engine's random generator is reseeded after every contestant built here.
        GameEngine.reseedRandom();
        return contestant;
    }

    /**
     * Derives a rating between the bounds from three stats and the hash, with no random draw. A
     * third of the range is scaled by each stat over 7, 10 or 9 plus hash % 3 and added to
     * rangeMin; hash % 3 then keeps that value or swaps in a hash-based offset. Example, 60 - 110,
     * stats 9, 7, 7, hash 302: the third is 16, hash % 3 is 2, the parts are 16, 9 and 10, giving
     * 95.
     */
    private static int rollInRange(int rangeMin, int rangeMax, byte stat1, byte stat2, byte stat3,
            int hash) {
        int rangeSize = (rangeMax - rangeMin) / 3;
        int stat = rangeSize * stat1 / (7 + hash % 3) + rangeSize * stat2
                / (10 + hash % 3) + rangeSize * stat3 / (9 + hash % 3);
        int ret = rangeMin + stat;

        {
            int modifier = (hash % 3);
            if (modifier == 0) {
                ret = rangeMin + hash % (stat - rangeMin);
            } else if (modifier == 1) {
                ret = rangeMin + hash % (rangeMax - stat);
            }
        }

        // A result at or past the upper bound becomes rangeMax less 0 - 4, and one at or below the
        // lower bound becomes rangeMin plus 0 - 4.
        if (ret >= rangeMax) {
            ret = rangeMax - hash % 5;
        }
        if (ret <= rangeMin) {
            ret = rangeMin + hash % 5;
        }

        return ret;
    }

    /**
     * Creates a random contestant of the given tier; the zero kind and tag passed here are
     * replaced because the name is null.
     */
    public final Contestant spawnContestant(byte round, boolean showStats) {
        return createContestant(round, (byte) 0, (byte) 0, null, showStats);
    }

    /**
     * The index comes from createContestant as tier * 25 + row * 5 + offset, so it stays within the
     * 100 entries only for tiers 0 - 3.
     */
    private static byte lookupCode(byte index) {
        byte stats[];
        stats = new byte[]{9, 7, 7, 0, 3, 10, 8, 5, 0, 3, 8, 8, 7, 1, 2, 8, 8, 8, 0, 1, 8,
                7, 9, 0, 0, 9, 8, 7, 0, 3, 10, 7, 7, 0, 5, 9, 9, 6, 1, 4, 8, 7,
                9, 0, 2, 8, 8, 9, 1, 1, 9, 10, 7, 1, 3, 10, 8, 8, 1, 5, 9, 9, 8,
                0, 3, 9, 10, 7, 0, 2, 8, 8, 10, 1, 2, 10, 10, 8, 1, 5, 10, 10, 10, 1, 6,
                10, 8, 9, 1, 5, 9, 9, 9, 1, 3, 9, 10, 10, 1, 3};
        return (stats[index]);
    }

    /**
     * Returns the name's position in the string table, counted from 220, by running lookupName in
     * find mode and reading the field it sets; when nothing matches, the field keeps its previous
     * value and that is returned.
     */
    public final int findNameIndex(String name) {
        /* lookupName stores the found index in nameIndex */
        lookupName(-1, name);
        return (nameIndex);
    }

    /**
     * Draws indices until it finds an unmarked entry in namePool, marks it used and returns that
     * name. The mark stays only in memory until saveTournament or resetTournament writes namePool
     * out.
     */
    private String generateName(byte kind) {
        /* Pick an unused name: kind 1 takes indices 55 - 89, other kinds 0 - 54 */
        byte index;
        while (true) {
            if (kind == 1) {
                byte rand = (byte) (nextRandom() % 35);
                index = (byte) (55 + rand);
            } else {
                /* Range from 0 - 54 */
                index = (byte) (nextRandom() % 55);
            }

            /* Check for use */
            if (namePool[index] == 0) {
                namePool[index] = 1;
                break;
            }
        }
        return (lookupName(index, null));
    }

    /**
     * Works in two modes: with nameIndex -1 and a name it searches, and with a null name and an
     * index of at least 0 it returns the string at 220 + index; any other combination, or a search
     * with no match, gives null.
     */
    private String lookupName(int nameIndex, String findName) {
        if (nameIndex == -1 && findName != null) {
            // Names start at string 220 of Strings. In find mode, the index found is returned
            // through this.nameIndex, and the return value is only its decimal text.
            for (int i = 0; i < 91; i++) {
                String str = Strings.get(220 + i);
                if (findName.equals(str)) {
                    this.nameIndex = i;
                    return Integer.toString(i);
                }
            }
        }
        if (findName == null && nameIndex >= 0) {
            String ret = Strings.get(220 + nameIndex);
            return (ret);
        }
        return (null);
    }

    /**
     * Records the player's fight in their current round: 1 is a win, 2 a loss, and any other value
     * is ignored. The player's place first takes the engine's current contestant, then both sides
     * of the match get opposite outcomes. A win before round 3 settles the round's other matches,
     * pairs the winners and advances the player; only a win is saved.
     */
    public final void recordResult(byte result) {
        byte round = slots[currentSlot].currentRound;
        byte myRound = round;
        byte opponent = slots[currentSlot].matches[round].opponent;

        slots[currentSlot].contestant = GameEngine.getInstance().getItem((byte) 0);
        if (result == 1) {
            myResult = 1;
            opponentResult = 2;
        } else if (result == 2) {
            myResult = 2;
            opponentResult = 1;
        } else {
            return;
        }

        slots[currentSlot].matches[round].outcome = myResult;
        slots[opponent].matches[round].outcome = opponentResult;

        if (slots[currentSlot].matches[round].outcome == 1) {
            if (round == 0) {
                myRound = 1;
            } else if (round == 1) {
                myRound = 2;
            } else if (round == 2) {
                myRound = 3;
            }
            // After round 3 there is no next round to pair, so only the save follows.
            if (round != 3) {
                // assignSides must run before linkRound, because linkRound finds its pairs through
                // findNthWinner, which needs an outcome of 1 in every pair of the finished round.
                assignSides(round);
                linkRound(myRound);
                slots[currentSlot].currentRound = myRound;
            }

            saveTournament();
        }
    }

    /**
     * Pairs the entrants of a round. Round r has 16 / 2^r entrants, so round 0 has 8 pairs and
     * round 2 has 2; in round 0 neighbouring places meet, later the 0th and 1st, 2nd and 3rd
     * winners of the previous round, counted in place order, meet. The first of a pair gets side
     * 0, the second side 1, and each records the other as opponent.
     */
    private void linkRound(byte round) {
        byte pre = (byte)(round - 1);
        int matchSize = 1;
        for (int i = 0; i < round; i++) {
            matchSize = matchSize * 2;
        }
        matchSize = slots.length / matchSize;

        /* Pair the winners of the previous round */
        for (int i = 0; i < matchSize; i += 2) {
            int first = -1;
            int second = -1;

            if (round == 0) {
                first = i;
                second = i + 1;
            } else {
                first = findNthWinner(pre, i);
                second = findNthWinner(pre, i + 1);
            }

            slots[first].matches[round].opponent = (byte) second;
            slots[first].matches[round].side = 0;
            slots[second].matches[round].opponent = (byte) first;
            slots[second].matches[round].side = 1;
        }
    }

    /**
     * Settles the other matches of a round by coin flip, writing 1 for the winner and 2 for the
     * loser. Pairs are found as in linkRound, and a pair holding the player's place is left alone
     * because recordResult has already written it.
     */
    private void assignSides(byte round) {
        byte pre = (byte)(round - 1);
        int matchSize = 1;
        int side = 0;
        for (int i = 0; i < round; i++) {
            matchSize = matchSize * 2;
        }
        matchSize = slots.length / matchSize;
        /* Decide the matches not involving the current slot at random */
        for (int i = 0; i < matchSize; i += 2) {
            int first = -1;
            int second = -1;

            if (round == 0) {
                pre = 0;
                first = i;
                second = i + 1;
            } else {
                first = findNthWinner(pre, i);
                second = findNthWinner(pre, i + 1);
            }
            if ((first != currentSlot) && (first != slots[first].matches[round].opponent) &&
                    (second != currentSlot) && (second != slots[second].matches[round].opponent)) {
                // An even draw makes the first of the pair the winner, an odd one the second.
                if (nextRandom() % 2 == 0) {
                    side = 1;
                } else {
                    side = 2;
                }
                slots[first].matches[round].outcome = (byte) side;
                if (side == 1) {
                    side = 2;
                } else {
                    side = 1;
                }
                slots[second].matches[round].outcome = (byte) side;
            }
        }
    }

    /**
     * Scans places in order and returns the one holding the winner-th outcome of 1 in the round,
     * counting from 0, or -1 when there are fewer winners. With winners at places 1, 2, 5 and 7,
     * winner 2 gives 5.
     */
    public final int findNthWinner(int round, int winner) {
        int count = 0;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].matches[round].outcome == 1) {
                if (count == winner) {
                    return (i);
                }
                count++;
            }
        }
        return (-1);
    }

    /**
     * Sets every place's current round, then pairs neighbouring places again for round 0; outcomes
     * are left as they were.
     */
    public final void startRound(byte round) {
        for (int i = 0; i < slots.length; i++) {
            slots[i].setRound(round);
        }
        linkRound((byte) 0);
    }

    /**
     * One of the sixteen places of the bracket: its bowler, its seed group and the match it
     * plays in each of the four rounds.
     */
    public static final class Slot {
        /**
         * 0 for places 0 - 7 and 1 for places 8 - 15 when set by placeContestant.
         */
        public byte seedGroup;
        /**
         * The round this place has reached; recordResult advances it only for the player's place.
         */
        public byte currentRound;
        public Contestant contestant;
        /**
         * One match per round, indexed by round number 0 - 3.
         */
        public Match[] matches = new Match[4];

        public Slot() {
            for (int i = 0; i < matches.length; i++) {
                matches[i] = new Match();
            }
        }

        /**
         * Puts a contestant in this place and resets all four matches to no opponent (-1), side 0
         * and not played.
         */
        public final void assign(Contestant contestant, byte seedGroup, byte round) {
            this.contestant = contestant;
            this.seedGroup = seedGroup;
            setRound(round);
            for (int i = 0; i < matches.length; i++) {
                matches[i].opponent = -1;
                matches[i].side = 0;
                matches[i].outcome = 0;
            }
        }

        /**
         * Empties the place: null contestant, seed group 0 and round 0.
         */
        public final void clear() {
            assign(null, (byte) 0, (byte) 0);
        }

        public final void setRound(byte round) {
            currentRound = round;
        }
    }

    /**
     * A match of one round: the opponent's place, which of the pair this place is (0 or 1) and
     * the outcome, 1 won, 2 lost, 0 not played.
     */
    public static final class Match {
        /**
         * Place index of the opponent, -1 until linkRound fills it.
         */
        public byte opponent;
        public byte side;
        public byte outcome;
    }
}
