package unnamed;

// 地图数据解析类
public final class MapParser {

	public static byte[][][] parseMap(String path) {
		char[] szMap = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-' };
		byte mapData[][][] = null;
		String[] ID = null;
		String AIDataString;
		String[] mapStr;
		AIDataString = ResourceText.instance.readText(path);
		// Fields are split on '=': field 3 holds "layers,rows,cols" and field 4 holds the cells.
		mapStr = ResourceText.split(AIDataString, "=");
		ID = ResourceText.split(mapStr[3], ",");
		int ceng = Integer.parseInt(ID[0]);
		int hang = Integer.parseInt(ID[1]);
		int lie = Integer.parseInt(ID[2]);
		// 获取地图数据信息并分析成地图数组
		mapData = new byte[ceng][hang][lie];
		String data = mapStr[4];
		String currentElement = "";
		int count = 0; // 逗号数计算器
		// Characters other than digits and '-' are skipped. Each ',' or ';' stores one cell, minus
		// 1, filling columns, then rows, then layers. With 2 rows of 3, count 7 lands in layer 1,
		// row 0, column 1. A number without a trailing separator is dropped.
		for (int i = 0; i < data.length(); i++) {
			if (data.charAt(i) == ',') {
				mapData[count / (hang * lie)][(count / lie) % hang][count
						% lie] = (byte) (Integer.parseInt(currentElement) - 1);
				currentElement = "";
				count += 1;
			} else if (data.charAt(i) == ';') {
				mapData[count / (hang * lie)][(count / lie) % hang][count
						% lie] = (byte) (Integer.parseInt(currentElement) - 1);
				currentElement = "";
				count += 1;
			} else {
				for (int j = 0; j < szMap.length; j++) {
					if (data.charAt(i) == szMap[j]) {
						currentElement += data.charAt(i);
					}
				}
			}
		}
		return mapData;
	}
}
