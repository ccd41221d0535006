/*
 * Wraps text greedily by words: each word is joined to the current line unless the joined line
 * gets wider than w, and a newline closes the line at once.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * A text broken into the lines that fit width w in the given font; "\n" forces a break.
 */
public class FormatString {
    public String[] txt;

    public FormatString(String text, Font font, int x, int y, int w, int h) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        while (start < text.length()) {
            int end = start;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n')
                end++;
            String word = text.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            // A line is only broken when it already holds a word, so a single word wider than w
            // still gets a line of its own.
            if (line.length() > 0 && font.stringWidth(joined) > w) {
                lines.addElement(line);
                joined = word;
            }
            line = joined;
            if (end < text.length() && text.charAt(end) == '\n') {
                lines.addElement(line);
                line = "";
            }
            // Skips the space or newline that ended the word.
            start = end + 1;
        }
        if (line.length() > 0)
            lines.addElement(line);
        txt = new String[lines.size()];
        lines.copyInto(txt);
    }
}
