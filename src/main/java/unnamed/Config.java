/*
 * Holds the game's shared static state: font metrics, music volume, potion stock, the shop item
 * tables and the list of accepted tasks. acceptTask appends rows to tasks, hasTask searches them,
 * removeCompletedTasks drops finished side tasks, and reset restores the starting state. A task id
 * indexes taskTargets, taskRewards and taskDescriptions alike.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.media.control.VolumeControl;

public final class Config {
	public static boolean loadSavedStats = false;
	public static int freezeFrames = 0;
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * fontHeight is read once when the class initialises, so assigning a new font later does not
	 * change it.
	 */
	public final static int fontHeight = font.getHeight();
	public static int musicVolume = 0;
	public static VolumeControl volumeControl = null;
	public static String helpText = "中心键/5键为攻击键,方向键上/2键跳跃可进行二段跳,方向键左/4键向左移动,方向键右/6键向右移动,方向键下/8键一直按下进行防御,1键向左跳跃,3键向右跳跃,7键射击,9键发射炮击,*/#释放对应技能,0键为变形键,游戏中的药品是自动使用的。 ";

	static {
		// 短信购买提示（未被使用）
		String[] message = {
				"您只要发送短信2元，一次购买10000能源！ ",
				"您只要发送短信2元，即可获得无限能量！ " };
	}

	public final static int[] levelValues = { 0, 10, 20, 35, 40, 45, 50, 60,
			70 };
	public static int[][] potionCounts = new int[2][1];
	public final static String[] itemDescriptions = { "回复体力50", "回复能量30",
			"回复全部体力，可叠加99个，体力完结时自动使用,能源200/个",
			"回复全部能量，可叠加99个，体力完结时自动使用,能源150/个",
			"增加体力上限10点,能源1000个", "增加能量上限5点,能源800/个",
			"增加攻击力10点,能源3000个", "增加防御力1点,能源2500个",
			"增加攻击力20点,能源5500/个", "增加防御力2点=能源4500/个" };
	/**
	 * itemIds and itemPrices run in parallel, and itemIds[k] indexes itemDescriptions: k = 0 gives
	 * id 2, whose text quotes the price 200 held in itemPrices[0].
	 */
	public final static int[] itemIds = { 2, 3, 4, 5, 6, 7, 8, 9 };
	public final static int[] itemPrices = { 200, 150, 1000, 800, 3000, 2500,
			5500, 4500 };
	public static int progress = 0;
	public static boolean taskFlag = false;
	// 已接取的任务: {任务ID, 完成标志, 目标数量, 计数}
	public static int[][] tasks = new int[1][4];
	// 任务表: {任务ID, 目标数量}
	private static int[][] taskTargets = { { 0, 1 }, { 1, 1 }, { 2, 1 },
			{ 3, 1 }, { 4, 5 }, { 5, 10 }, { 6, 15 }, { 7, 20 }, { 8, 5 },
			{ 9, 10 }, { 10, 5 }, { 11, 10 } };
	public final static int[] taskRewards = { 0, 0, 0, 0, 100, 200, 400, 600,
			150, 400, 200, 500 };
	public final static String[] taskDescriptions = { "通过帝国军的拦截",
			"到达凯恩城监狱", "到达主控室，并阻止冥王星", "到达塞拉-玛斯核心阻止帝国军",
			"击倒帝国军5个,奖励100能源", "击倒帝国军10个,奖励200能源",
			"击倒帝国军15个,奖励400能源", "击倒帝国军20个,奖励600能源",
			"击倒帝国军坦克5个,奖励150能源", "击倒帝国军坦克10个,奖励400能源",
			"击倒帝国军飞机5个,奖励200能源", "击倒帝国军飞机10个,奖励500能源" };

	// 接取任务
	public static void acceptTask(int taskId) {
		// Ids 1 to taskTargets.length - 1 (11) pass; id 0 is refused, and the starting row of
		// tasks already holds id 0. Negative ids pass this test but are dropped silently by the
		// taskId > 0 check.
		if (taskId <= taskTargets.length - 1 && taskId != 0) {
			for (int i = 0; i < tasks.length; i++) {
				if (tasks[i][0] == taskId) {
					System.out.println("任务以接取");
					return;
				}
			}
			if (taskId > 0) {
				// Arrays cannot grow, so the table is copied into one a row longer and the new
				// task fills the last row with its target from taskTargets, e.g. id 5 gives {5, 0,
				// 10, 0}.
				int[][] newTasks = new int[tasks.length + 1][4];
				for (int i = 0; i < tasks.length; i++) {
					newTasks[i][0] = tasks[i][0];
					newTasks[i][1] = tasks[i][1];
					newTasks[i][2] = tasks[i][2];
					newTasks[i][3] = tasks[i][3];
				}
				newTasks[newTasks.length - 1][0] = taskId;
				newTasks[newTasks.length - 1][1] = 0;
				newTasks[newTasks.length - 1][2] = taskTargets[taskId][1];
				newTasks[newTasks.length - 1][3] = 0;
				tasks = newTasks;
			}
			return;
		}
		System.out.println("任务ID错误,大于最大任务数");
	}

	// 移除已完成的支线任务（ID大于3）
	public static void removeCompletedTasks() {
		int remaining = 0;
		System.out.println(tasks.length);
		for (int i = 0; i < tasks.length; i++) {
			// Marked rows get id -1 so the second pass can skip them; with rows 0, 4 (flag 1) and
			// 5 (flag 0), only 0 and 5 remain.
			if (tasks[i][0] > 3 && tasks[i][1] == 1) {
				tasks[i][0] = -1;
			} else {
				remaining++;
			}
		}
		// remaining counts the unmarked rows, so the new table holds exactly the rows copied
		// below.
		int[][] newTasks = new int[remaining][4];
		int index = 0;
		for (int i = 0; i < tasks.length; i++) {
			if (tasks[i][0] != -1) {
				newTasks[index][0] = tasks[i][0];
				newTasks[index][1] = tasks[i][1];
				newTasks[index][2] = tasks[i][2];
				newTasks[index][3] = tasks[i][3];
				index++;
			}
		}
		tasks = newTasks;
	}

	/**
	 * After reset this returns true for id 0, since the initial row holds id 0.
	 */
	public static boolean hasTask(int taskId) {
		boolean found = false;
		for (int i = 0; i < tasks.length; i++) {
			if (tasks[i][0] == taskId) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * The arrays are replaced rather than zeroed, so a reference taken earlier still sees the old
	 * contents.
	 */
	public static void reset() {
		progress = 0;
		taskFlag = false;
		potionCounts = null;
		potionCounts = new int[2][1];
		tasks = null;
		tasks = new int[1][4];
	}
}
