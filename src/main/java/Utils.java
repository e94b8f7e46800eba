import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Static helpers: string tables, record stores, integer trigonometry and text drawing.
 */
public class Utils
{
    public static Random random = new Random();

    /**
     * Reads a UTF-8 string table resource, one string a line: line n is index n.
     */
    public static String[] loadStrings(Object owner, String path) throws IOException
    {
        InputStream in = owner.getClass().getResourceAsStream(path);
        if(in == null)
            throw new IOException(path);
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int c;
        while((c = reader.read()) != -1)
        {
            if(c == '\n')
            {
                lines.addElement(line.toString());
                line.setLength(0);
            } else
            if(c != '\r')
                line.append((char)c);
        }
        if(line.length() > 0)
            lines.addElement(line.toString());
        reader.close();
        String[] strings = new String[lines.size()];
        lines.copyInto(strings);
        return strings;
    }

    public static boolean recordStoreExists(String name)
    {
        String[] names = RecordStore.listRecordStores();
        for(int i = 0; names != null && i < names.length; i++)
            if(names[i].equals(name))
                return true;
        return false;
    }

    public static void deleteRecordStore(String name)
    {
        try
        {
            RecordStore.deleteRecordStore(name);
        }
        catch(Exception exception) { }
    }

    // 0 to n inclusive
    public static int randomInt(int n)
    {
        return random.nextInt(n + 1);
    }

    // one aim step is one degree
    public static long angleToMicroRadians(int steps)
    {
        return steps * 17453L;
    }

    /**
     * length * sin(angle), the angle in micro-radians. The angle is brought into -pi/2..pi/2 and
     * the sine summed from its series in millionths.
     */
    public static long projectAngle(long microRadians, long length)
    {
        long a = microRadians % 6283185L;
        if(a > 3141592L)
            a -= 6283185L;
        if(a < -3141592L)
            a += 6283185L;
        if(a > 1570796L)
            a = 3141592L - a;
        if(a < -1570796L)
            a = -3141592L - a;
        long a2 = a * a / 1000000L;
        long term = a;
        long sin = a;
        for(int n = 2; n <= 10; n += 2)
        {
            term = -term * a2 / (1000000L * n * (n + 1));
            sin += term;
        }
        long p = length * sin;
        return p >= 0 ? (p + 500000L) / 1000000L : -((-p + 500000L) / 1000000L);
    }

    public static long sqrt(long n)
    {
        if(n <= 0)
            return 0;
        long r = n;
        long next = (r + 1) / 2;
        while(next < r)
        {
            r = next;
            next = (r + n / r) / 2;
        }
        return r;
    }

    public static void setClip(Graphics g, int[] rect)
    {
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
    }

    // i brought into 0..n-1
    public static int wrapIndex(int i, int n)
    {
        return (i % n + n) % n;
    }

    // the colour step/steps of the way from one colour to the other, channel by channel
    public static int blendColor(int from, int to, int step, int steps)
    {
        int color = 0;
        for(int shift = 0; shift <= 16; shift += 8)
        {
            int a = from >> shift & 0xff;
            int b = to >> shift & 0xff;
            color |= a + (b - a) * step / steps << shift;
        }
        return color;
    }

    public static String padNumber(int n, int digits)
    {
        StringBuffer s = new StringBuffer().append(n);
        while(s.length() < digits)
            s.insert(0, '0');
        return s.toString();
    }

    /**
     * Anchor: HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8; without VCENTER, y is the top. The text gets
     * a 1 px shadow.
     */
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int[] clip, Font font, int color, int shadowColor)
    {
        if(s == null)
            return;
        if((anchor & Graphics.HCENTER) != 0)
            x -= font.stringWidth(s) / 2;
        else
        if((anchor & Graphics.RIGHT) != 0)
            x -= font.stringWidth(s);
        if((anchor & Graphics.VCENTER) != 0)
            y -= font.getHeight() / 2;
        setClip(g, clip);
        g.setFont(font);
        g.setColor(shadowColor);
        g.drawString(s, x + 1, y + 1, 0);
        g.setColor(color);
        g.drawString(s, x, y, 0);
    }

    public static int[] makeRect(int left, int top, int right, int bottom)
    {
        return new int[] {
            left, top, right, bottom
        };
    }

    /**
     * Word-wraps s into rect. The layout holds: 0 the font (face | style | size), 1 the line
     * height, 2 left, 3 the widest line, 4 top, 5 right, 6 bottom, 7 the scroll offset in pixels,
     * 8 its maximum, 9 the line count, then where each line starts in s and, last, s's length.
     */
    public static short[] layoutText(String s, Font font, int[] rect)
    {
        int width = rect[2] - rect[0];
        Vector starts = new Vector();
        int widest = 0;
        int start = 0;
        while(start < s.length())
        {
            while(start < s.length() && s.charAt(start) == ' ')
                start++;
            if(start >= s.length())
                break;
            int end = start;
            int next = start;
            // take words while they fit; a word wider than the line is cut
            while(next < s.length())
            {
                int space = s.indexOf(' ', next);
                int wordEnd = space < 0 ? s.length() : space;
                if(font.substringWidth(s, start, wordEnd - start) > width)
                {
                    if(end == start)
                        for(end = next + 1; end < wordEnd && font.substringWidth(s, start, end + 1 - start) <= width; end++);
                    break;
                }
                end = wordEnd;
                next = wordEnd + 1;
            }
            starts.addElement(new Integer(start));
            widest = Math.max(widest, font.substringWidth(s, start, end - start));
            start = end;
        }
        short[] layout = new short[11 + starts.size()];
        layout[0] = (short)(font.getFace() | font.getStyle() | font.getSize());
        layout[1] = (short)font.getHeight();
        layout[2] = (short)rect[0];
        layout[3] = (short)widest;
        layout[4] = (short)rect[1];
        layout[5] = (short)rect[2];
        layout[6] = (short)rect[3];
        layout[7] = 0;
        layout[8] = (short)Math.max(0, starts.size() * layout[1] - (rect[3] - rect[1]));
        layout[9] = (short)starts.size();
        for(int i = 0; i < starts.size(); i++)
            layout[10 + i] = (short)((Integer)starts.elementAt(i)).intValue();
        layout[10 + starts.size()] = (short)s.length();
        return layout;
    }

    /**
     * Draws the lines of layout, moved by (x, y) and scrolled by layout[7], clipped to its
     * rectangle.
     */
    public static void drawTextBlock(Graphics g, int x, int y, String s, short[] layout, int color, int shadowColor)
    {
        Font font = Font.getFont(layout[0] & 0x60, layout[0] & 7, layout[0] & 0x18);
        int[] clip = {
            layout[2], layout[4], layout[5] - layout[2], layout[6] - layout[4]
        };
        for(int i = 0; i < layout[9]; i++)
        {
            int top = layout[4] + y + i * layout[1] - layout[7];
            if(top + layout[1] > layout[4] && top < layout[6])
                drawText(g, s.substring(layout[10 + i], layout[11 + i]).trim(), layout[2] + x, top, 4, clip, font, color, shadowColor);
        }
    }
}
