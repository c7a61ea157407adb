/*
 * Turns a map text resource into a layer, row, column byte array. The text is split on '='; field
 * 3 gives the counts of layers, rows and columns, and field 4 the cell values in layer, row,
 * column order.
 */
package unnamed;

// 地图数据解析类
public final class MapParser {

	public static byte[][][] parseMap(String path) {
		char[] allowedChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-' };
		byte mapData[][][] = null;
		String[] sizes = null;
		String text;
		String[] fields;
		text = ResourceText.instance.readText(path);
		fields = ResourceText.split(text, "=");
		sizes = ResourceText.split(fields[3], ",");
		int layers = Integer.parseInt(sizes[0]);
		int rows = Integer.parseInt(sizes[1]);
		int cols = Integer.parseInt(sizes[2]);
		// 获取地图数据信息并分析成地图数组
		mapData = new byte[layers][rows][cols];
		String data = fields[4];
		String currentElement = "";
		int count = 0; // 逗号数计算器
		for (int i = 0; i < data.length(); i++) {
			if (data.charAt(i) == ',') {
				// Each value ends at ',' or ';' and is stored minus one, so 0 becomes -1, which
				// MapRenderer skips as empty; count 7 with 2 rows and 3 columns lands in layer 1,
				// row 0, column 1.
				mapData[count / (rows * cols)][(count / cols) % rows][count
						% cols] = (byte) (Integer.parseInt(currentElement) - 1);
				currentElement = "";
				count += 1;
			} else if (data.charAt(i) == ';') {
				mapData[count / (rows * cols)][(count / cols) % rows][count
						% cols] = (byte) (Integer.parseInt(currentElement) - 1);
				currentElement = "";
				count += 1;
			} else {
				// Characters other than digits and '-' are ignored; a value with no closing
				// separator is never stored.
				for (int j = 0; j < allowedChars.length; j++) {
					if (data.charAt(i) == allowedChars[j]) {
						currentElement += data.charAt(i);
					}
				}
			}
		}
		return mapData;
	}
}
