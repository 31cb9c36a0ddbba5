/*
 * Maps named positions to fixed integer IDs: each attrs...Ids array is an ordered list of IDs, and
 * the index constants let a caller read one entry by name, as in
 * attrsSixtyThreeIds[attrsSixtyThreeIndex59]. The class keeps no state beyond these static final
 * fields and has no methods, so there is no call order to respect. An index and its array must
 * change together. An index only means something against the array whose name it starts with,
 * because the same value, such as 0, is an index into many arrays.
 */
package app.resource.ids;

// Each <array>IndexN constant is the position of an attribute inside the matching attrs...Ids array.
public final class StyleableAttributes {
    /**
     * Index constants are interleaved across arrays rather than grouped, so find one by its name
     * prefix. They are int constant variables, so the Java compiler copies their values into every
     * class that reads them. After changing a value here, recompile all users, or they keep the
     * old number.
     */
    public static final int attrsLongListIndex9 = 9;
    public static final int attrsSeventeenIndex1 = 1;
    public static final int attrsTenIndex3 = 3;
    public static final int attrsTwentyTwoIndex0 = 0;
    /**
     * Declaration order carries no meaning: attrsSixtyThreeIndex5 sits here while
     * attrsSixtyThreeIndex0 to 4 are declared far below, and reordering declarations changes
     * nothing at run time.
     */
    public static final int attrsSixtyThreeIndex5 = 5;
    public static final int attrsSixtyThreeIndex59 = 59;
    public static final int attrsLongListIndex10 = 10;
    public static final int attrsSeventeenIndex2 = 2;
    public static final int attrsTenIndex4 = 4;
    public static final int attrsTwentyTwoIndex2 = 2;
    public static final int attrsSixtyThreeIndex6 = 6;
    public static final int attrsSixtyThreeIndex60 = 60;
    public static final int attrsLongListIndex11 = 11;
    public static final int attrsSeventeenIndex3 = 3;
    public static final int attrsTenIndex6 = 6;
    public static final int attrsTwentyTwoIndex3 = 3;
    public static final int attrsSixtyThreeIndex7 = 7;
    public static final int attrsSixtyThreeIndex61 = 61;
    public static final int attrsLongListIndex12 = 12;
    public static final int attrsSeventeenIndex4 = 4;
    public static final int attrsTenIndex7 = 7;
    public static final int attrsTwentyTwoIndex4 = 4;
    public static final int attrsSixtyThreeIndex8 = 8;
    public static final int attrsSixtyThreeIndex62 = 62;
    public static final int attrsLongListIndex13 = 13;
    public static final int attrsSeventeenIndex5 = 5;
    public static final int attrsTenIndex8 = 8;
    public static final int attrsTwentyTwoIndex5 = 5;
    public static final int attrsSixtyThreeIndex9 = 9;
    public static final int attrsLongListIndex14 = 14;
    public static final int attrsSeventeenIndex6 = 6;
    public static final int attrsTenIndex9 = 9;
    public static final int attrsTwentyTwoIndex6 = 6;
    public static final int attrsSixtyThreeIndex10 = 10;
    /**
     * The three TripleSix constants cover every position of attrsTripleSixIds, 0 to 2.
     */
    public static final int attrsTripleSixIndex0 = 0;
    public static final int attrsLongListIndex15 = 15;
    public static final int attrsSeventeenIndex7 = 7;
    public static final int attrsTwentyTwoIndex7 = 7;
    public static final int attrsSixtyThreeIndex11 = 11;
    public static final int attrsTripleSixIndex1 = 1;
    public static final int attrsLongListIndex16 = 16;
    public static final int attrsSeventeenIndex8 = 8;
    /**
     * TenTwo constants run 0 to 9, one for each of the ten entries in attrsTenTwoIds.
     */
    public static final int attrsTenTwoIndex0 = 0;
    public static final int attrsTwentyTwoIndex8 = 8;
    public static final int attrsSixtyThreeIndex12 = 12;
    public static final int attrsTripleSixIndex2 = 2;
    public static final int attrsLongListIndex17 = 17;
    public static final int attrsSeventeenIndex9 = 9;
    public static final int attrsTenTwoIndex1 = 1;
    public static final int attrsTwentyTwoIndex9 = 9;
    public static final int attrsSixtyThreeIndex13 = 13;
    public static final int attrsLongListIndex18 = 18;
    public static final int attrsSeventeenIndex10 = 10;
    public static final int attrsTenTwoIndex2 = 2;
    public static final int attrsTwentyTwoIndex10 = 10;
    public static final int attrsSixtyThreeIndex14 = 14;
    /**
     * SevenTwo constants run 0 to 6, matching the seven entries of attrsSevenTwoIds, so
     * attrsSevenTwoIndex6 reaches its last entry.
     */
    public static final int attrsSevenTwoIndex0 = 0;
    public static final int attrsLongListIndex19 = 19;
    public static final int attrsSeventeenIndex11 = 11;
    public static final int attrsTenTwoIndex3 = 3;
    public static final int attrsTwentyTwoIndex11 = 11;
    public static final int attrsSixtyThreeIndex15 = 15;
    public static final int attrsSevenTwoIndex1 = 1;
    public static final int attrsLongListIndex20 = 20;
    public static final int attrsSeventeenIndex12 = 12;
    public static final int attrsTenTwoIndex4 = 4;
    public static final int attrsTwentyTwoIndex12 = 12;
    public static final int attrsSixtyThreeIndex16 = 16;
    public static final int attrsSevenTwoIndex2 = 2;
    public static final int attrsLongListIndex21 = 21;
    public static final int attrsSeventeenIndex15 = 15;
    public static final int attrsTenTwoIndex5 = 5;
    public static final int attrsTwentyTwoIndex13 = 13;
    public static final int attrsSixtyThreeIndex17 = 17;
    public static final int attrsSevenTwoIndex3 = 3;
    public static final int attrsLongListIndex22 = 22;
    public static final int attrsSeventeenIndex16 = 16;
    public static final int attrsTenTwoIndex6 = 6;
    public static final int attrsTwentyTwoIndex14 = 14;
    public static final int attrsSixtyThreeIndex18 = 18;
    public static final int attrsSevenTwoIndex4 = 4;
    public static final int attrsLongListIndex23 = 23;
    public static final int attrsTenTwoIndex7 = 7;
    public static final int attrsTwentyTwoIndex15 = 15;
    public static final int attrsSixtyThreeIndex19 = 19;
    public static final int attrsSevenTwoIndex5 = 5;
    public static final int attrsLongListIndex24 = 24;
    /**
     * Each Single... array holds one entry, so 0 is its only valid index; any larger index into it
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int attrsSingleIndex0 = 0;
    public static final int attrsTenTwoIndex8 = 8;
    public static final int attrsTwentyTwoIndex16 = 16;
    public static final int attrsSixtyThreeIndex20 = 20;
    public static final int attrsSevenTwoIndex6 = 6;
    public static final int attrsLongListIndex25 = 25;
    public static final int attrsTenTwoIndex9 = 9;
    public static final int attrsTwentyTwoIndex17 = 17;
    public static final int attrsSixtyThreeIndex21 = 21;
    public static final int attrsLongListIndex26 = 26;
    /**
     * Pair-style constants are always 0 and 1, the only two valid positions of their two-entry
     * arrays.
     */
    public static final int attrsPairFourIndex0 = 0;
    public static final int attrsTwentyTwoIndex18 = 18;
    public static final int attrsSixtyThreeIndex22 = 22;
    public static final int attrsLongListIndex27 = 27;
    public static final int attrsPairFourIndex1 = 1;
    /**
     * attrsPairFiveIds and attrsPairSixIds hold the same two values in the same order, yet each
     * has its own pair of constants, and each pair follows only its own array.
     */
    public static final int attrsPairFiveIndex0 = 0;
    public static final int attrsTwentyTwoIndex19 = 19;
    public static final int attrsSixtyThreeIndex23 = 23;
    public static final int attrsLongListIndex28 = 28;
    public static final int attrsPairFiveIndex1 = 1;
    public static final int attrsTwentyTwoIndex20 = 20;
    public static final int attrsSixtyThreeIndex24 = 24;
    public static final int attrsLongListIndex29 = 29;
    public static final int attrsTripleTwoIndex0 = 0;
    public static final int attrsTwentyTwoIndex21 = 21;
    public static final int attrsSixtyThreeIndex25 = 25;
    public static final int attrsLongListIndex30 = 30;
    public static final int attrsTripleTwoIndex1 = 1;
    public static final int attrsPairSixIndex0 = 0;
    public static final int attrsSixtyThreeIndex26 = 26;
    public static final int attrsLongListIndex31 = 31;
    public static final int attrsTripleTwoIndex2 = 2;
    public static final int attrsPairSixIndex1 = 1;
    /**
     * Eight constants run 0 to 7 and cover all eight entries of attrsEightIds.
     */
    public static final int attrsEightIndex0 = 0;
    public static final int attrsSixtyThreeIndex27 = 27;
    public static final int attrsLongListIndex32 = 32;
    public static final int attrsEightIndex1 = 1;
    public static final int attrsSixtyThreeIndex28 = 28;
    public static final int attrsLongListIndex33 = 33;
    public static final int attrsSingleTwoIndex0 = 0;
    public static final int attrsPairSevenIndex0 = 0;
    public static final int attrsEightIndex2 = 2;
    public static final int attrsSixtyThreeIndex29 = 29;
    public static final int attrsLongListIndex34 = 34;
    public static final int attrsPairSevenIndex1 = 1;
    public static final int attrsEightIndex3 = 3;
    public static final int attrsSixtyThreeIndex30 = 30;
    public static final int attrsLongListIndex35 = 35;
    public static final int attrsTwentyOneIndex0 = 0;
    public static final int attrsEightIndex4 = 4;
    public static final int attrsSixtyThreeIndex31 = 31;
    /**
     * Pair constants 0 and 1 index attrsPairIds; PairTwo through PairSeven follow the same
     * two-entry pattern with their own arrays.
     */
    public static final int attrsPairIndex0 = 0;
    public static final int attrsLongListIndex36 = 36;
    public static final int attrsTwentyOneIndex1 = 1;
    public static final int attrsTripleFourIndex0 = 0;
    public static final int attrsEightIndex5 = 5;
    public static final int attrsSixtyThreeIndex32 = 32;
    public static final int attrsPairIndex1 = 1;
    public static final int attrsLongListIndex37 = 37;
    public static final int attrsTwentyOneIndex2 = 2;
    public static final int attrsTripleFourIndex1 = 1;
    public static final int attrsEightIndex6 = 6;
    public static final int attrsSixtyThreeIndex33 = 33;
    public static final int attrsLongListIndex39 = 39;
    public static final int attrsTwentyOneIndex3 = 3;
    public static final int attrsTripleFourIndex2 = 2;
    public static final int attrsEightIndex7 = 7;
    public static final int attrsSixtyThreeIndex34 = 34;
    /**
     * List constants run 0 to 11 while attrsListIds holds thirteen entries, so its last position,
     * 12, has no named index here.
     */
    public static final int attrsListIndex0 = 0;
    public static final int attrsLongListIndex40 = 40;
    public static final int attrsTwentyOneIndex4 = 4;
    public static final int attrsSixtyThreeIndex35 = 35;
    public static final int attrsListIndex1 = 1;
    public static final int attrsLongListIndex41 = 41;
    public static final int attrsTwentyOneIndex5 = 5;
    public static final int attrsTripleFiveIndex0 = 0;
    /**
     * Sixteen constants cover positions 0 to 10, 12 and 14 of the sixteen-entry attrsSixteenIds;
     * positions 11, 13 and 15 have no constant.
     */
    public static final int attrsSixteenIndex0 = 0;
    public static final int attrsSixtyThreeIndex36 = 36;
    public static final int attrsListIndex2 = 2;
    public static final int attrsTwentyOneIndex6 = 6;
    public static final int attrsTripleFiveIndex1 = 1;
    public static final int attrsSixteenIndex1 = 1;
    public static final int attrsSixtyThreeIndex37 = 37;
    public static final int attrsListIndex3 = 3;
    public static final int attrsSevenIndex0 = 0;
    public static final int attrsTwentyOneIndex7 = 7;
    public static final int attrsTripleFiveIndex2 = 2;
    public static final int attrsSixteenIndex2 = 2;
    public static final int attrsSixtyThreeIndex38 = 38;
    public static final int attrsListIndex4 = 4;
    public static final int attrsSevenIndex1 = 1;
    public static final int attrsTwentyOneIndex8 = 8;
    public static final int attrsSixteenIndex3 = 3;
    public static final int attrsSixtyThreeIndex39 = 39;
    public static final int attrsListIndex5 = 5;
    public static final int attrsSevenIndex2 = 2;
    public static final int attrsTwentyOneIndex9 = 9;
    public static final int attrsSingleThreeIndex0 = 0;
    public static final int attrsSixteenIndex4 = 4;
    public static final int attrsSixtyThreeIndex40 = 40;
    public static final int attrsListIndex6 = 6;
    public static final int attrsSevenIndex3 = 3;
    public static final int attrsTwentyOneIndex10 = 10;
    public static final int attrsSixteenIndex5 = 5;
    public static final int attrsSixtyThreeIndex41 = 41;
    public static final int attrsListIndex7 = 7;
    public static final int attrsSevenIndex4 = 4;
    public static final int attrsTwentyOneIndex11 = 11;
    public static final int attrsSingleFourIndex0 = 0;
    public static final int attrsSixteenIndex6 = 6;
    public static final int attrsSixtyThreeIndex42 = 42;
    public static final int attrsListIndex8 = 8;
    public static final int attrsSevenIndex5 = 5;
    public static final int attrsTwentyOneIndex12 = 12;
    public static final int attrsSixteenIndex7 = 7;
    public static final int attrsSixtyThreeIndex43 = 43;
    public static final int attrsListIndex9 = 9;
    public static final int attrsSevenIndex6 = 6;
    public static final int attrsTwentyOneIndex13 = 13;
    public static final int attrsSingleFiveIndex0 = 0;
    public static final int attrsSixteenIndex8 = 8;
    public static final int attrsSixtyThreeIndex44 = 44;
    public static final int attrsListIndex10 = 10;
    public static final int attrsTwentyOneIndex14 = 14;
    public static final int attrsSixteenIndex9 = 9;
    public static final int attrsSixtyThreeIndex45 = 45;
    public static final int attrsListIndex11 = 11;
    public static final int attrsPairTwoIndex0 = 0;
    public static final int attrsTwentyOneIndex15 = 15;
    /**
     * TenThree constants 0 to 9 cover all ten entries of attrsTenThreeIds.
     */
    public static final int attrsTenThreeIndex0 = 0;
    public static final int attrsSixteenIndex10 = 10;
    public static final int attrsSixtyThreeIndex46 = 46;
    public static final int attrsPairTwoIndex1 = 1;
    public static final int attrsTwentyOneIndex16 = 16;
    public static final int attrsTenThreeIndex1 = 1;
    public static final int attrsSixteenIndex12 = 12;
    public static final int attrsSixtyThreeIndex47 = 47;
    /**
     * LongList constants start here at 0, although indices 9 and up are declared earlier. Together
     * they cover 0 to 41 except 38, against the 42 entries of attrsLongListIds.
     */
    public static final int attrsLongListIndex0 = 0;
    public static final int attrsTwentyOneIndex19 = 19;
    public static final int attrsTenThreeIndex2 = 2;
    public static final int attrsSixteenIndex14 = 14;
    public static final int attrsSixtyThreeIndex48 = 48;
    public static final int attrsLongListIndex1 = 1;
    public static final int attrsTripleIndex0 = 0;
    public static final int attrsTwentyOneIndex20 = 20;
    public static final int attrsTenThreeIndex3 = 3;
    public static final int attrsSixtyThreeIndex49 = 49;
    public static final int attrsLongListIndex2 = 2;
    public static final int attrsTripleIndex1 = 1;
    public static final int attrsTenThreeIndex4 = 4;
    public static final int attrsSingleSixIndex0 = 0;
    public static final int attrsSixtyThreeIndex50 = 50;
    public static final int attrsLongListIndex3 = 3;
    public static final int attrsTripleIndex2 = 2;
    public static final int attrsTripleThreeIndex0 = 0;
    public static final int attrsTenThreeIndex5 = 5;
    public static final int attrsSixtyThreeIndex51 = 51;
    public static final int attrsLongListIndex4 = 4;
    public static final int attrsTripleThreeIndex1 = 1;
    public static final int attrsTenThreeIndex6 = 6;
    /**
     * SixtyThree constants cover 0 to 52 and 55 to 62 of the 63 entries; positions 53 and 54 have
     * no constant.
     */
    public static final int attrsSixtyThreeIndex0 = 0;
    public static final int attrsSixtyThreeIndex52 = 52;
    public static final int attrsLongListIndex5 = 5;
    public static final int attrsPairThreeIndex0 = 0;
    public static final int attrsTripleThreeIndex2 = 2;
    public static final int attrsTenThreeIndex7 = 7;
    public static final int attrsSixtyThreeIndex1 = 1;
    public static final int attrsSixtyThreeIndex55 = 55;
    public static final int attrsLongListIndex6 = 6;
    public static final int attrsPairThreeIndex1 = 1;
    public static final int attrsTenThreeIndex8 = 8;
    public static final int attrsSixtyThreeIndex2 = 2;
    public static final int attrsSixtyThreeIndex56 = 56;
    public static final int attrsLongListIndex7 = 7;
    /**
     * Ten constants exist only for positions 1 to 4 and 6 to 9; attrsTenIds positions 0 and 5 have
     * no name here.
     */
    public static final int attrsTenIndex1 = 1;
    public static final int attrsTenThreeIndex9 = 9;
    public static final int attrsSixtyThreeIndex3 = 3;
    public static final int attrsSixtyThreeIndex57 = 57;
    public static final int attrsLongListIndex8 = 8;
    /**
     * Seventeen constants cover 0 to 12, 15 and 16 of the seventeen entries; positions 13 and 14
     * have no constant.
     */
    public static final int attrsSeventeenIndex0 = 0;
    public static final int attrsTenIndex2 = 2;
    public static final int attrsSixtyThreeIndex4 = 4;
    public static final int attrsSixtyThreeIndex58 = 58;
    /**
     * Every array below is written in ascending numeric order. Inserting or removing a value
     * shifts each later position by one, so every index constant for that array past that point
     * must be renumbered with it. Unlike the index constants, the arrays are not constant
     * variables: they are built when the class is initialised, and readers fetch them through the
     * field.
     */
    public static final int[] attrsPairIds = new int[]{2130969164, 2130969165};
    /**
     * Thirteen entries; its values at positions 11 and 12, 2130969438 and 2130969441, also appear
     * in several other arrays at different positions.
     */
    public static final int[] attrsListIds = new int[]{16843840, 2130968648, 2130968659, 2130968660, 2130968661, 2130968662, 2130968663, 2130968665,
            2130968666, 2130968667, 2130969003, 2130969438, 2130969441};
    /**
     * 42 entries. Trace attrsLongListIndex37 = 37: the first line holds positions 0 to 8 and each
     * later line holds eight, so the fifth line spans 33 to 40 and its fifth value, 2130969438, is
     * attrsLongListIds[37]. The value after it, at 38, has no constant.
     */
    public static final int[] attrsLongListIds = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968758, 2130968759,
            2130968762, 2130968763, 2130968765, 2130968766, 2130968767, 2130968769, 2130968770, 2130968771,
            2130968772, 2130968773, 2130968774, 2130968775, 2130968780, 2130968781, 2130968782, 2130968784,
            2130968793, 2130968794, 2130968795, 2130968796, 2130968797, 2130968798, 2130968799, 2130968934,
            2130969014, 2130969026, 2130969030, 2130969412, 2130969438, 2130969441, 2130969447, 2130969562,
            2130969566};
    /**
     * Seven entries, all read through attrsSevenIndex0 to 6.
     */
    public static final int[] attrsSevenIds = new int[]{2130968757, 2130968776, 2130968777, 2130968778, 2130969426, 2130969459, 2130969460};
    public static final int[] attrsPairTwoIds = new int[]{2130968789, 2130968792};
    public static final int[] attrsTripleIds = new int[]{2130968790, 2130969216, 2130969427};
    public static final int[] attrsPairThreeIds = new int[]{2130968657, 2130968658};
    /**
     * 17 entries. The same value sits at different positions across arrays: 2130969438 is position
     * 13 here, 0 in attrsPairSevenIds, 17 in attrsTwentyOneIds and 53 in attrsSixtyThreeIds. So an
     * index from one array never carries over to another.
     */
    public static final int[] attrsSeventeenIds = new int[]{16842766, 2130968648, 2130968649, 2130968668, 2130968923, 2130968934, 2130968960, 2130968961,
            2130969014, 2130969024, 2130969226, 2130969392, 2130969412, 2130969438, 2130969441, 2130969447,
            2130969628};
    /**
     * Its one value equals the first entry of attrsPairThreeIds, yet the two are separate arrays,
     * each read through its own index constants.
     */
    public static final int[] attrsSingleIds = new int[]{2130968657};
    public static final int[] attrsPairFourIds = new int[]{2130969065, 2130969170};
    /**
     * Three entries, indexed by attrsTripleTwoIndex0 to 2.
     */
    public static final int[] attrsTripleTwoIds = new int[]{16843017, 16843264, 2130969000};
    public static final int[] attrsSingleTwoIds = new int[]{16843296};
    /**
     * 21 entries. Constants cover 0 to 16, 19 and 20; positions 17 and 18 hold 2130969438 and
     * 2130969441 and have no named index.
     */
    public static final int[] attrsTwentyOneIds = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968648, 2130968649, 2130968861,
            2130968923, 2130969025, 2130969027, 2130969028, 2130969029, 2130969031, 2130969032, 2130969412,
            2130969438, 2130969441, 2130969489, 2130969490};
    public static final int[] attrsTripleThreeIds = new int[]{2130968756, 2130969426, 2130969460};
    /**
     * Ten entries; positions 0 and 5, holding 16843277 and 2130969346, have no index constant, so
     * only eight entries are reachable by name.
     */
    public static final int[] attrsTenIds = new int[]{16843277, 2130968885, 2130968886, 2130968887, 2130968888, 2130969346, 2130969402, 2130969651,
            2130969652, 2130969653};
    public static final int[] attrsTenTwoIds = new int[]{16843191, 16843192, 16843193, 16843194, 2130969049, 2130969058, 2130969059, 2130969066,
            2130969067, 2130969071};
    /**
     * attrsPairFiveIds and attrsPairSixIds come from separate array literals, so they are distinct
     * objects with identical contents.
     */
    public static final int[] attrsPairFiveIds = new int[]{2130968698, 2130969629};
    public static final int[] attrsPairSixIds = new int[]{2130968698, 2130969629};
    /**
     * Its two values are the same pair found at adjacent positions in attrsListIds,
     * attrsLongListIds, attrsSeventeenIds, attrsTwentyOneIds and attrsSixtyThreeIds.
     */
    public static final int[] attrsPairSevenIds = new int[]{2130969438, 2130969441};
    /**
     * attrsTripleFourIds and attrsTripleFiveIds differ only in their first value; positions 1 and
     * 2 hold the same IDs in both.
     */
    public static final int[] attrsTripleFourIds = new int[]{16843958, 16844159, 2130969169};
    public static final int[] attrsTripleFiveIds = new int[]{16842804, 16844159, 2130969169};
    public static final int[] attrsSingleThreeIds = new int[]{2130969342};
    public static final int[] attrsSingleFourIds = new int[]{2130969216};
    public static final int[] attrsSingleFiveIds = new int[]{2130968664};
    /**
     * Ten entries, all named by attrsTenThreeIndex0 to 9.
     */
    public static final int[] attrsTenThreeIds = new int[]{2130968856, 2130968857, 2130968858, 2130968859, 2130968860, 2130968862, 2130968863, 2130968864,
            2130968865, 2130968866};
    /**
     * 22 entries; constants cover 0 and 2 to 21, so position 1, holding 16842788, has no name.
     */
    public static final int[] attrsTwentyTwoIds = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969005, 2130969006, 2130969097, 2130969098,
            2130969571, 2130969572, 2130969573, 2130969574, 2130969575, 2130969579, 2130969580, 2130969581,
            2130969585, 2130969611, 2130969612, 2130969613, 2130969615};
    /**
     * Eight entries, each reachable through attrsEightIndex0 to 7.
     */
    public static final int[] attrsEightIds = new int[]{16843039, 2130968610, 2130968625, 2130968645, 2130968648, 2130968649, 2130968923, 2130969222};
    /**
     * 16 entries; 16843692 at position 10 is the last one with a constant before the unnamed
     * positions 11, 13 and 15.
     */
    public static final int[] attrsSixteenIds = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130968989, 2130968998, 2130969537, 2130969565};
    public static final int[] attrsSingleSixIds = new int[]{2130969563};
    /**
     * 63 entries. Trace attrsSixtyThreeIndex59 = 59: the first seven lines hold eight values each,
     * positions 0 to 55, so the last line starts at 56, and its fourth value, 2130969479, is
     * attrsSixtyThreeIds[59]. The last valid index is 62.
     */
    public static final int[] attrsSixtyThreeIds = new int[]{16842766, 16842906, 16843088, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678,
            2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968867, 2130968868,
            2130968869, 2130968870, 2130968871, 2130968872, 2130968926, 2130968927, 2130968928, 2130968929,
            2130968930, 2130968931, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940,
            2130968941, 2130968944, 2130969009, 2130969010, 2130969011, 2130969012, 2130969017, 2130969018,
            2130969019, 2130969020, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969380,
            2130969381, 2130969382, 2130969388, 2130969389, 2130969390, 2130969438, 2130969441, 2130969475,
            2130969476, 2130969477, 2130969478, 2130969479, 2130969497, 2130969498, 2130969499};
    /**
     * Three entries; its first value, 16842804, is also the first of attrsLongListIds,
     * attrsTripleFiveIds and attrsSevenTwoIds.
     */
    public static final int[] attrsTripleSixIds = new int[]{16842804, 2130968932, 2130968933};
    /**
     * Seven entries, read through attrsSevenTwoIndex0 to 6; its last value, 2130968648, also
     * appears in attrsListIds, attrsSeventeenIds, attrsTwentyOneIds and attrsEightIds.
     */
    public static final int[] attrsSevenTwoIds = new int[]{16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968648};
}
