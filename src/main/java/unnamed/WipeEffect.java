/*
 * Draws a black screen transition out of vertical strips, keeping all its state in static fields.
 * init sizes the strips to the screen, start chooses a mode and resets the strips, and paint
 * advances the mode one step per call. Mode 1 shrinks full strips, starting at the right-hand end,
 * until the screen is clear and the mode returns to 0. Mode 3 grows strips from the left until
 * they cover the screen, then switches to mode 2, which keeps the screen fully black.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WipeEffect {
    // 状态枚举值
    private static byte state = 0;

    // 需要就绘制子画面的数量
    private static int columns;
    // 子画面的宽度
    private static int stripWidth = 20;
    // 子画面的高度
    private static int height;
    // 子画面在屏幕中的位置
    private static int[] xs;
    // 子画面的宽度
    private static int[] widths;
    // 子画面位置的移位量
    private static int[] shifts;
    // 有效子画面的数量
    private static int activeCount = 0;

    WipeEffect() {}

    /**
     * For a 240-wide screen, columns = 240/20 + 1 = 13 strips at x = 0, 20, ... 240, and the extra
     * strip covers any remainder. init must run before start or paint, which read xs.length.
     */
    public static void init() {
        // 初始化高度
        height = ScreenConfig.screenHeight;
        // 根据屏幕的宽度初始化需要绘制子画面的数量/列数
        columns = ScreenConfig.screenWidth / stripWidth + 1;
        // 初始化子画面等变量
        xs = new int[columns];
        widths = new int[columns];
        shifts = new int[columns];
        for (int i = 0; i < xs.length; i += 1) {
            xs[i] = i * stripWidth;
            widths[i] = 0;
            shifts[i] = 0;
        }
    }

    // 进入 status 所指的状态：1 收缩，2 遮挡，3 放开
    public static void start(byte status) {
        // 修改状态为转场
        state = status;
        // Shrinking starts from full strips; opening grows them from nothing.
        activeCount = status == 1 ? xs.length : 0;
        // Shrink (1) starts with strips 20 wide drawn from xs - 10, so each is centred on xs; open
        // (3) and any other status start at width 0.
        for (int i = 0; i < xs.length; i += 1) {
            xs[i] = i * stripWidth;
            widths[i] = status == 1 ? stripWidth : 0;
            shifts[i] = status == 1 ? stripWidth / 2 : 0;
        }
    }

    public static void paint(Graphics g) {
        switch (state) {
            case 0:
                // 什么也不做
                return;
            case 1:
                // 收缩状态
                if (activeCount > 0) {
                    activeCount--;
                }
                g.setColor(0x000000);
                for (int i = 0; i < xs.length; i += 1) {
                    // Each step cuts the width by 2 and the shift by 1, so a strip narrows evenly
                    // on both sides of xs and vanishes after 10 steps. Strip 0 starts last, so
                    // with 13 strips the wipe ends on the 23rd paint.
                    g.fillRect(xs[i] - shifts[i], 0, widths[i], height);
                    if (widths[i] == 0) {
                        // 该子画面已经收缩至0了
                        if (i == 0) {
                            // 动作结束
                            state = 0;
                        }
                    } else if (i >= activeCount) {
                        // 该子画面开始收缩
                        shifts[i] -= 1;
                        widths[i] -= 2;
                    }
                }
                return;
            case 2:
                // 遮挡屏幕
                g.setColor(0x000000);
                g.fillRect(0, 0, ScreenConfig.screenWidth, height);
                return;
            case 3:
                // 放开状态
                if (activeCount < xs.length) {
                    activeCount++;
                }
                g.setColor(0x000000);
                // Only the first activeCount strips are drawn, one more on each paint. Mode 2
                // begins when the last active strip is 20 wide, which can only happen once every
                // strip is active, since a newly added strip starts at width 0.
                for (int i = 0; i < activeCount; i += 1) {
                    g.fillRect(xs[i] - shifts[i], 0, widths[i], height);
                    if (widths[i] == stripWidth) {
                        // 该子画面已经放开了
                        if (i == activeCount - 1) {
                            // 动作结束
                            state = 2;
                        }
                    } else {
                        shifts[i] += 1;
                        widths[i] += 2;
                    }
                }
                break;
        }
    }
}
