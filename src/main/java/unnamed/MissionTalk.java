package unnamed;

/**
 * 任务对话管理类
 *
 */
public final class MissionTalk {
	private String[] texts;
	private byte[][] flags;
	private int[][] records;
	// 对话已经加载
	public boolean loaded = false;

	MissionTalk() {
	}

	/*
	 * 加载对话
	 */
	public final void loadTalk(byte level) {
		parse("/missionTalk/talk_" + level + ".txt");
	}

	/*
	 * 获取某个段落的文字
	 */
	public final String getText(int talkParaIdx) {
		// 如果当前对话存在的话
		if (loaded)
			return texts[talkParaIdx];
		return null;
	}

	public final int getTrigger(int talkParaIdx) {
		if (loaded)
			return records[talkParaIdx][7];
		return -1;
	}

	public final byte[] getFlags(int index) {
		if (loaded)
			return flags[index];
		return null;
	}

	public final int[] getRecord(int talkParaIdx) {
		if (loaded)
			return records[talkParaIdx];
		return null;
	}

	/**
	 * 在所有的对话段落中根据发生点、NPC id 获取一个段落，如果获取成功。返回其索引
	 */
	public final int findRecord(int talkTime, int x, int y) {
		// Does not check loaded; returns the first record matching talkTime in field 6 with x
		// and y in range of fields 2 to 5, else -1.
		if (records != null) {
			for (int i = 0; i < records.length; i++) {
				if (records[i][6] == talkTime
						&& MathUtil.contains(x, y, records[i][2],records[i][3], records[i][4], records[i][5])) {
					return i;
				}
			}
		}
		return -1;
	}

	/*
	 * 加载某一关的对话
	 */
	private void parse(String filename) {
		// loaded is set only at the end, so getters give null or -1 while parsing and after a
		// missing or empty file.
		loaded = false;
		String text = null;

		// 加载文本
		text = ResourceText.instance.readText(filename);
		if (text == null || text.length() == 0) {
			texts = null;
			flags = null;
			records = null;
			System.out.println("当前关卡不存在对话");
			return;
		}

		// 首先将[记录|文字]部分分开
		String[] temp = ResourceText.split(text.trim(), "&");
		
		// 然后按照每\r\n来添加到vector中
		String[] idsTemp = ResourceText.split(temp[0].trim(), "\r\n");
		String[] strsTemp = ResourceText.split(temp[1].trim(), "\r\n");
		temp = null;
		
		// The first line of each block is skipped; each other record line holds nine "|"-separated
		// integers, and each text line three flags and the text.
		records = new int[idsTemp.length-1][9];
		
		// 接下来读取记录，并读取到新的数组中
		for (int i = 0; i < records.length; i++) {
			// 然后按|划分为各个段落
			String[] strs = ResourceText.split(idsTemp[i + 1].trim(), "|");

			for (int j = 0; j < records[i].length; j++) {
				records[i][j] = Integer.parseInt(strs[j]);
			}
		}
		
		texts = new String[strsTemp.length-1];
		flags = new byte[strsTemp.length-1][3];
		for (int i = 0; i < texts.length; i++) {
			String[] strs = ResourceText.split(strsTemp[i + 1], "|");

			for (int j = 0; j < flags[i].length; j++) {
				flags[i][j] = (byte) Integer.parseInt(strs[j]);
			}
			texts[i] = strs[strs.length - 1];
		}

		for (int i = 0; i < flags.length; i++) {
			// Flag 1 names a face to load; -1 means none.
			if (flags[i][1] != -1) {
				FaceImages.addFace(flags[i][1]);
			}
		}
		FaceImages.loadFrames();

		loaded = true;
	}
}
