/*
 * Answers tile queries on layer 0 of MapRenderer.mapData, indexed [row][column] with 16-pixel
 * cells.
 */
package unnamed;

public final class TileMap {
    public static boolean isWalkable(int x, int y) {
        // Out-of-range cells and a null map count as blocked, and only value 0 is walkable. Java
        // division truncates toward zero, so coordinates from -15 to -1 land in row or column 0.
        if (MapRenderer.mapData != null && y / 16 >= 0 && x / 16 >= 0 && y / 16 < MapRenderer.mapData[0].length && x / 16 < MapRenderer.mapData[0][0].length && MapRenderer.mapData[0][y / 16][x / 16] == 0) {
            return true;
        }

        return false;
    }

    public static boolean isSpecialTile(int x, int y) {
        if (MapRenderer.mapData != null && y / 16 >= 0 && x / 16 >= 0 && y / 16 < MapRenderer.mapData[0].length && x / 16 < MapRenderer.mapData[0][0].length && MapRenderer.mapData[0][y / 16][x / 16] == 80) {
            return true;
        }

        return false;
    }

    public static int getTile(int x, int y) {
        // Samples half a cell higher (y - 8) and returns 0 out of range. It requires mapData to be
        // non-null.
        return (y - 8) / 16 < MapRenderer.mapData[0].length && (y - 8) / 16 >= 0 && x / 16 < MapRenderer.mapData[0][0].length && x / 16 >= 0 ? MapRenderer.mapData[0][(y - 8) / 16][x / 16] : 0;
    }

    public static int nextCellEdge(int x) {
        // Returns the left edge of the next cell: x 37 and x 32 both give 48.
        return (x / 16 << 4) + 16;
    }
}
