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
        String text = new String(Config.readBytes(path));
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            if (line.length() > 0) {
                lines.addElement(line);
            }
            start = end + 1;
        }
        motions = new int[lines.size()][];
        for (int m = 0; m < motions.length; m++) {
            String line = (String) lines.elementAt(m) + " ";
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
