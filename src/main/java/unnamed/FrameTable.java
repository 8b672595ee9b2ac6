/*
 * A shared static table of six rows of four integer offsets.
 */
package unnamed;

public final class FrameTable {
    public static int[][] groupOffsets = {{0, 4, 6, 8}, {10, 15, 17, 19}, {21, 28, 30, 32}, {37, 39, 41, 43}, {45, 51, 53, 55}, {57, 61, 63, 65}};
}
