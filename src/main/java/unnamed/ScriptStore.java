/*
 * Loads one scene's script from a text resource into arrays indexed by event and step, and keeps
 * per-level played flags in a record store. The text has two sections separated by "&". The first
 * section has one "x,y,w,h" line per event area; the second has events separated by "@", each
 * event being lines of "name:arg,arg". ScriptPlayer reads the public arrays and calls findEvent,
 * currentCommand and advanceStep while it plays.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class ScriptStore {

	public int currentEvent;// 当前播放event编号
	public int currentStep;// 当前播放事件的第几条脚本语句
	private RecordStore store;
	public boolean loaded;// true:场景脚本数据读取成功
	
	private String[][] eventNames;// 场景中全部event所含的脚本名称集合
	public int[][][] eventArgs;// 场景中全部event所含的指令参数集合
	private int[][] eventBounds;// 一个场景的N个event的触发范围x_ y_ w_ h_
	/**
	 * The array is sized 99 levels by 2 events. Only column 0 is written to and read from the
	 * record store, one byte per level.
	 */
	public boolean[][] played = new boolean[99][2];//[关卡][脚本事件触发点编号] 是否已经播放
	private int[][] commandIds;// 每条脚本语句对应的指令编号

	public final void loadScene(byte index) {
		
		// Saved flags are merged in before the scene is parsed.
		this.readProgress();//读取进度，保存到表单里面
		//读取配置名为script_i.txt的文件，
		this.parseScript("/script/script_" + index + ".txt");
		String suff = "------------------------------";
		String ps = "脚本事件读取完毕";
		if (this.eventBounds != null) {
			for (int i = 0; i < eventBounds.length; i++) {
				String info = "事件编号 " + i + " : x_ " + this.eventBounds[i][0] + " y_" + this.eventBounds[i][1] + " w_ "
						+ this.eventBounds[i][2] + " h_ " + this.eventBounds[i][3];
				info = "事件内容:";
				for (int j = 0; j < eventNames[i].length; j++) {
					info = eventNames[i][j] + " : " + commandIds[i][j] + " _ ";
					for (int k = 0; k < eventArgs[i][j].length; k++) {
						info = eventArgs[i][j][k] + " _";
					}
				}
			}
		}
	}
	

	public final int findEvent(int tx, int ty) {
		if (this.eventBounds != null) {
			for (int i = 0; i < this.eventBounds.length; i++) {
				// 触点在范围内,标记未播放
				if (this.played[MapRenderer.level][i] == false) {
					if (MathUtil.contains(tx, ty, eventBounds[i][0], eventBounds[i][1], eventBounds[i][2], eventBounds[i][3])) {
						return i;
					}
				}
			}
		}
		// No script or no hit returns -1.
		return -1;
	}
	
	public final int currentCommand() {
		return this.commandIds[this.currentEvent][this.currentStep];
	}
	
	public final void advanceStep() {
		// The step index stops at the last step, so the last command runs again on each call
		// unless it changes the player's state, as endsp and gomap do.
		if (this.currentStep < this.eventArgs[this.currentEvent].length - 1) {
			this.currentStep++;
		}
	}
	
	private void parseScript(String path) {
		loaded = false;
		String ps;
		String[] eventDataArr = null;
		// Missing or empty text takes the else branch: loaded stays false and the event arrays
		// become null.
		if ((ps = ResourceText.instance.readText(path)) != null && !ps.equals("")) {
			eventDataArr = ResourceText.split(ps.trim(), "&");

			ps = "脚本数据拆分成功";
			String[] eventBoundsArr = ResourceText.split(eventDataArr[0].trim(), "\r\n");

			ps = "数据框拆分成功";
			// Events in the second section are matched by position to the area lines, and all
			// three event arrays are sized by the number of area lines.
			String[] scriptEventArr = ResourceText.split(eventDataArr[1].trim(), "@");

			ps = "数据内容拆分成功";
			eventBounds = new int[eventBoundsArr.length][4];
			String info = "当前场景存在" + eventBoundsArr.length + "条脚本";
			for (int i = 0; i < eventBounds.length; i++) {
				String[] is = ResourceText.split(eventBoundsArr[i].trim(), ",");
				for (int j = 0; j < eventBounds[i].length; j++) {
					// Integer.parseInt throws NumberFormatException on non-numeric text, and
					// nothing here catches it.
					eventBounds[i][j] = Integer.parseInt(is[j]);
				}
			}
			this.eventArgs = new int[this.eventBounds.length][][];
			this.eventNames = new String[this.eventBounds.length][];
			this.commandIds = new int[this.eventBounds.length][];
			for (int i = 0; i < this.eventBounds.length; i++) {
				String[] scripts = ResourceText.split(scriptEventArr[i].trim(), "\r\n");
				this.eventArgs[i] = new int[scripts.length][];
				this.eventNames[i] = new String[scripts.length];
				this.commandIds[i] = new int[scripts.length];
				for (int j = 0; j < scripts.length; j++) {
					// "gotoxy:100,112" gives the name gotoxy and the arguments {100,112}. Every
					// line needs a colon and at least one argument.
					String[] script = ResourceText.split(scripts[j].trim(), ":");
					this.eventNames[i][j] = script[0].trim();
					String[] cmdarg = ResourceText.split(script[1].trim(), ",");
					this.eventArgs[i][j] = new int[cmdarg.length];
					for (int k = 0; k < this.eventArgs[i][j].length; k++) {
						this.eventArgs[i][j][k] = Integer.parseInt(cmdarg[k].trim());
					}
					// A name matching no entry keeps the default id 0, which plays as startsp.
					for (int k = 0; k < ScriptPlayer.commandNames.length; k++) {
						if (this.eventNames[i][j].equals(ScriptPlayer.commandNames[k])) {
							this.commandIds[i][j] = k;
						}
					}
				}
			}
			this.loaded = true;
		} else {
			this.eventBounds = null;
			this.eventNames = null;
			this.eventArgs = null;
			System.out.println("当前关卡不存在脚本事件");
		}
	}

	/**
	 * 读取存档中各事件是否已经播放
	 */
	private void readProgress() {
		try {
			store = RecordStore.openRecordStore("tf_script", true);
			byte[] data;
			// In MIDP, a missing record 1 makes getRecord throw InvalidRecordIDException, so
			// creation happens in the catch through saveProgress.
			if ((data = this.store.getRecord(1)) == null) {
				// 记录1不存在，初始化存档信息
				this.saveProgress();
			}
		} catch (Exception ex) {
			String ps = "没有记录存档";
			this.saveProgress();
		}
		try {
			byte[] data = this.store.getRecord(1);
			for (int i = 0; i < data.length; i++) {
				// Stored flags only set entries to true, so flags already true in memory survive
				// the read.
				if (data[i] == 1) {
					this.played[i][0] = true;
				}
			}
			this.store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		String ps = "READ_Script_over";
	}

	public final void saveProgress() {
		try {
			store = RecordStore.openRecordStore("tf_script", true);
			// A new store gets record 1 before it is read.
			if (store.getNextRecordID() == 1) {
				store.addRecord(new byte[1], 0, 1);
			}
			// readProgress merges stored flags and closes the store, so it is reopened before
			// writing.
			this.readProgress();
			store = RecordStore.openRecordStore("tf_script", true);
			byte[] data = new byte[this.played.length];
			for (int i = 0; i < data.length; i++) {
				if (this.played[i][0]) {
					data[i] = 1;
				}
			}
			// Record 1 holds one byte per level: 1 when played[level][0] is set. Store errors are
			// ignored.
			store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {}
		String ps = "SAVE_Script_over";
	}
}
