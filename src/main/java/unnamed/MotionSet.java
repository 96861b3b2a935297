package unnamed;

import java.util.Vector;

/**
 * How a knocked pin tumbles: one motion per line of the text resource, each a list of pin image
 * numbers (pins/NN.png) drawn one a frame. Motion 0 falls to the left, 1 straight back, 2 to
 * the right.
 */
public final class MotionSet {
    private int[][] motions;

    public MotionSet(String path) {
        String[] lines = Strings.readLines(Config.readBytes(path), Integer.MAX_VALUE);
        Vector kept = new Vector();
        for (int i = 0; i < lines.length; i++) {
            // Blank lines are dropped, so motion numbers count only non-empty lines.
            if (lines[i].trim().length() > 0) {
                kept.addElement(lines[i].trim());
            }
        }
        motions = new int[kept.size()][];
        for (int m = 0; m < motions.length; m++) {
            // The added space ends the last number too. Repeated spaces leave empty pieces, which
            // are skipped. Text that is not a number makes parseInt throw.
            String line = (String) kept.elementAt(m) + " ";
            Vector numbers = new Vector();
            for (int from = 0, to; (to = line.indexOf(' ', from)) != -1; from = to + 1) {
                if (to > from) {
                    numbers.addElement(line.substring(from, to));
                }
            }
            motions[m] = new int[numbers.size()];
            for (int i = 0; i < motions[m].length; i++) {
                motions[m][i] = Integer.parseInt((String) numbers.elementAt(i));
            }
        }
    }

    public final int[] get(int motion) {
        return motions[motion];
    }
}
