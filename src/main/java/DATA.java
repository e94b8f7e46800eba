/*
 * Shared constants that game classes get by implementing the interface: fonts, a colour per ball,
 * and ready-built sound effects. Each Snd is created during interface initialization from a
 * tone-format byte array. A load failure leaves that sound silent instead of failing when it is
 * played.
 */
import javax.microedition.lcdui.Font;

public interface DATA {

    /**
     * All fonts use the proportional face, and the names only separate style and size; many
     * constants request identical fonts.
     */
    public static final Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static final Font boldSmallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font boldSmallFontB = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font boldMediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font boldSmallFontC = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font boldMediumFontB = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font boldSmallFontD = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font plainSmallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font boldSmallFontE = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font plainSmallFontB = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font boldMediumFontC = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font plainSmallFontC = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font boldSmallFontF = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font boldSmallFontG = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /**
     * Sixteen colours indexed by ball number; entries 9 to 15 repeat the colours of entries 0, 3,
     * 4, 5, 6, 1 and 2.
     */
    public static final int ballColors[] = {0xe2c300, 0x9f1161, 0x2b1fd6, 0xdf0000, 0x696969, 0x61c842, 0x802e10, 0x2b2424,
                                            0xefefef, 0xe2c300, 0xdf0000, 0x696969, 0x61c842, 0x802e10, 0x9f1161, 0x2b1fd6
    };
    /**
     * Each byte array is loaded by the Snd on the following line as Sound.FORMAT_TONE data.
     */
    static final byte[] hitData = {2, 74, 58, 64, 4, 0, 27, 28, -126, 48, 49, 4, -107, -127, 56, 17, -126, 12, 64, -84, 12,
        64, -118, 0, 0
    };
    /**
     * Built once when DATA initializes; playing any of these stops whichever sound Snd last
     * started.
     */
    static final Snd hitSound = new Snd(hitData);
    static final byte[] cueData = {2, 74, 58, 64, 4, 0, 7, 20, -126, -79, 0};
    static final Snd cueSound = new Snd(cueData);
    static final byte[] pocketData = {2, 74, 58, 64, 4, 0, 19, 20, -126, 53, 73, 88, -107, -87, 8, 16, -95, 90, -128, 0};
    static final Snd pocketSound = new Snd(pocketData);
    static final byte[] winData = {2, 74, 58, 64, 4, 0, 23, 20, -126, 53, 73, 20, -96, -115, 76, 68, -115, 82, 69, 0, 0};
    static final Snd winSound = new Snd(winData);
    static final byte[] loseData = {2, 74, 58, 64, 4, 0, 21, 28, 98, 4, 32, 86, 4, 96, 85, -88, 49, 4, -111, 64, 0};
    static final Snd loseSound = new Snd(loseData);

}
