/*
 * Loads images from the /res/ resource folder through a shared static cache keyed by file name, so
 * repeated loadImage calls for one name return the same Image object until removeImage drops it.
 * overlaps is a separate, stateless rectangle intersection test. The static initializer only fills
 * two local lookup tables, which go out of scope once class initialization finishes.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageUtil {
    /**
     * Shared by every caller for the life of the class; maps the name passed to loadImage, without
     * the /res/ prefix, to the created Image, and holds only images that loaded without an
     * exception.
     */
    private static Hashtable imageCache = new Hashtable();

    static {
        // Sine (scaled by 32767) and tangent (scaled by 256) tables, one entry per degree; never read
        short[] sineTable = new short[91];
        // Element 0 of both arrays is never assigned and stays at Java's default 0; the tangent
        // array has 90 slots, so it has no entry for 90 degrees while the sine array does.
        sineTable[1] = 572;
        sineTable[2] = 1144;
        sineTable[3] = 1715;
        sineTable[4] = 2286;
        sineTable[5] = 2856;
        sineTable[6] = 3425;
        sineTable[7] = 3993;
        sineTable[8] = 4560;
        sineTable[9] = 5126;
        sineTable[10] = 5690;
        sineTable[11] = 6252;
        sineTable[12] = 6813;
        sineTable[13] = 7371;
        sineTable[14] = 7927;
        sineTable[15] = 8481;
        sineTable[16] = 9032;
        sineTable[17] = 9580;
        sineTable[18] = 10126;
        sineTable[19] = 10668;
        sineTable[20] = 11207;
        sineTable[21] = 11743;
        sineTable[22] = 12275;
        sineTable[23] = 12803;
        sineTable[24] = 13328;
        sineTable[25] = 13848;
        sineTable[26] = 14365;
        sineTable[27] = 14876;
        sineTable[28] = 15384;
        sineTable[29] = 15886;
        sineTable[30] = 16384;
        sineTable[31] = 16877;
        sineTable[32] = 17364;
        sineTable[33] = 17847;
        sineTable[34] = 18324;
        sineTable[35] = 18795;
        sineTable[36] = 19261;
        sineTable[37] = 19720;
        sineTable[38] = 20174;
        sineTable[39] = 20622;
        sineTable[40] = 21063;
        sineTable[41] = 21498;
        sineTable[42] = 21926;
        sineTable[43] = 22348;
        sineTable[44] = 22763;
        sineTable[45] = 23170;
        sineTable[46] = 23571;
        sineTable[47] = 23965;
        sineTable[48] = 24351;
        sineTable[49] = 24730;
        sineTable[50] = 25102;
        sineTable[51] = 25466;
        sineTable[52] = 25822;
        sineTable[53] = 26170;
        sineTable[54] = 26510;
        sineTable[55] = 26842;
        sineTable[56] = 27166;
        sineTable[57] = 27482;
        sineTable[58] = 27789;
        sineTable[59] = 28088;
        sineTable[60] = 28378;
        sineTable[61] = 28660;
        sineTable[62] = 28932;
        sineTable[63] = 29197;
        sineTable[64] = 29452;
        sineTable[65] = 29698;
        sineTable[66] = 29935;
        sineTable[67] = 30163;
        sineTable[68] = 30382;
        sineTable[69] = 30592;
        sineTable[70] = 30792;
        sineTable[71] = 30983;
        sineTable[72] = 31164;
        sineTable[73] = 31336;
        sineTable[74] = 31499;
        sineTable[75] = 31651;
        sineTable[76] = 31795;
        sineTable[77] = 31928;
        sineTable[78] = 32052;
        sineTable[79] = 32166;
        sineTable[80] = 32270;
        sineTable[81] = 32365;
        sineTable[82] = 32449;
        sineTable[83] = 32524;
        sineTable[84] = 32588;
        sineTable[85] = 32643;
        sineTable[86] = 32688;
        sineTable[87] = 32723;
        sineTable[88] = 32748;
        sineTable[89] = 32763;
        sineTable[90] = 32767;
        short[] tangentTable = new short[90];
        tangentTable[1] = 4;
        tangentTable[2] = 9;
        tangentTable[3] = 13;
        tangentTable[4] = 18;
        tangentTable[5] = 22;
        tangentTable[6] = 27;
        tangentTable[7] = 31;
        tangentTable[8] = 36;
        tangentTable[9] = 41;
        tangentTable[10] = 45;
        tangentTable[11] = 50;
        tangentTable[12] = 54;
        tangentTable[13] = 59;
        tangentTable[14] = 64;
        tangentTable[15] = 69;
        tangentTable[16] = 73;
        tangentTable[17] = 78;
        tangentTable[18] = 83;
        tangentTable[19] = 88;
        tangentTable[20] = 93;
        tangentTable[21] = 98;
        tangentTable[22] = 103;
        tangentTable[23] = 109;
        tangentTable[24] = 114;
        tangentTable[25] = 119;
        tangentTable[26] = 125;
        tangentTable[27] = 130;
        tangentTable[28] = 136;
        tangentTable[29] = 142;
        tangentTable[30] = 148;
        tangentTable[31] = 154;
        tangentTable[32] = 160;
        tangentTable[33] = 166;
        tangentTable[34] = 173;
        tangentTable[35] = 179;
        tangentTable[36] = 186;
        tangentTable[37] = 193;
        tangentTable[38] = 200;
        tangentTable[39] = 207;
        tangentTable[40] = 215;
        tangentTable[41] = 223;
        tangentTable[42] = 231;
        tangentTable[43] = 239;
        tangentTable[44] = 247;
        tangentTable[45] = 256;
        tangentTable[46] = 265;
        tangentTable[47] = 275;
        tangentTable[48] = 284;
        tangentTable[49] = 294;
        tangentTable[50] = 305;
        tangentTable[51] = 316;
        tangentTable[52] = 328;
        tangentTable[53] = 340;
        tangentTable[54] = 352;
        tangentTable[55] = 366;
        tangentTable[56] = 380;
        tangentTable[57] = 394;
        tangentTable[58] = 410;
        tangentTable[59] = 426;
        tangentTable[60] = 443;
        tangentTable[61] = 462;
        tangentTable[62] = 481;
        tangentTable[63] = 502;
        tangentTable[64] = 525;
        tangentTable[65] = 549;
        tangentTable[66] = 575;
        tangentTable[67] = 603;
        tangentTable[68] = 634;
        tangentTable[69] = 667;
        tangentTable[70] = 703;
        tangentTable[71] = 743;
        tangentTable[72] = 788;
        tangentTable[73] = 837;
        tangentTable[74] = 893;
        tangentTable[75] = 955;
        tangentTable[76] = 1027;
        tangentTable[77] = 1109;
        tangentTable[78] = 1204;
        tangentTable[79] = 1317;
        tangentTable[80] = 1452;
        tangentTable[81] = 1616;
        tangentTable[82] = 1822;
        tangentTable[83] = 2085;
        tangentTable[84] = 2436;
        tangentTable[85] = 2926;
        tangentTable[86] = 3661;
        tangentTable[87] = 4885;
        tangentTable[88] = 7331;
        tangentTable[89] = 14666;
    }

    /**
     * Returns the cached image on a hit; on a miss it creates the image from "/res/" plus fileName
     * and caches it. A failed load swallows the IOException and returns null without caching, so
     * the next call for that name tries the resource again. A null fileName makes the Hashtable
     * lookup throw NullPointerException.
     */
    public static final Image loadImage(String fileName) {
        Image image;
        if ((image = (Image) imageCache.get(fileName)) == null) {
            try {
                image = Image.createImage(new StringBuffer("/res/").append(fileName).toString());
                // Hashtable rejects null values, which is why the put happens only after
                // createImage returned without throwing.
                imageCache.put(fileName, image);
            } catch (IOException e) {
            }
        }
        return image;
    }

    /**
     * Only drops the cache's reference; Images still held by callers stay usable, and the next
     * loadImage for this name reads the resource again and caches a new Image.
     */
    public static final void removeImage(String fileName) {
        imageCache.remove(fileName);
    }

    /**
     * Treats each rectangle as covering x to x + width - 1 and y to y + height - 1 inclusive, and
     * reports true when both axis ranges intersect. Example: a 10-wide box at x1 = 0 ends at 9, so
     * a second box at x2 = 9 overlaps, but one at x2 = 10 only touches and returns false.
     */
    public static final boolean overlaps(int x1, int y1, int width1, int height1,
            int x2, int y2, int width2, int height2) {
        // Each axis needs two checks: the second box must end at or after the first one's start
        // and start at or before the first one's end; failing either check on x or y means the
        // boxes are apart.
        if (x2 + width2 - 1 >= x1 &&
                x2 <= x1 + width1 - 1 &&
                y2 + height2 - 1 >= y1 &&
                y2 <= y1 + height1 - 1) {
            return true;
        }
        return false;
    }
}
