/*
 * Shows the loading screen. The constructor stops the music and puts a tip into the shared
 * ScrollText, paint draws the progress line and the tip each frame, and endLoading restarts the
 * music when loading is done. loadProgress is a static that other code raises; paint swaps the
 * percentage for a blinking continue prompt only at exactly 100, and endLoading sets it back to 0
 * for the next load.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;

import main.GameCanvas;

// 游戏加载界面，显示游戏中的提示（随机出现）
public final class LoadingScreen {
    private static String[] tips = {"游戏中双击前进角色会进行冲刺!",
        "游戏熟练运用杀技能够快速通关",
        "关闭游戏音乐会使游戏更加流畅",
        "晚间娱乐请关闭游戏音效,不要打扰到他人休息",
        "菜单栏可随时察看角色成长信息和调整游戏音乐开关",
        "打死敌人会掉补给品和能源",
        "奖励任务可以重复领取,是获取能量的主要来源",
        "升级属性帮助你更快通关,升级在商店进行购买升级物品升级",
        "后面关卡的敌人十分强大,通过升级主角属性与敌人更好的对抗"
    };
    
    // 进度百分比
    public static int loadProgress = 0;

    /**
     * Starts audio loading and shows a tip chosen by MathUtil.random; the box keeps 16 px side
     * margins, starts 80 px down and is 120 px shorter than the screen.
     */
    public LoadingScreen() {
        GameCanvas.instance.musicPlayer.stopMusic();
        ScrollText.instance.setTextArea(tips[MathUtil.random(tips.length)], 16, 80, ScreenConfig.screenWidth - 32, ScreenConfig.screenHeight - 120);
	}
    private int hintTimer = 0;
    // 是否闪烁
    private boolean hintBlink;
    // 渲染加载画面
	public final void paint(Graphics g) {
		g.setColor(0xffffff);
        // Only the exact value 100 ends the progress display; any other value, including one past
        // 100, still shows a message or percentage 30 px above the bottom edge.
        if(loadProgress!=100)
        {
            // Levels 5, 10 and 15 show the save messages while loadProgress is under 15, then the
            // percentage; other levels always show the percentage.
            switch (MapRenderer.level)
            {
                case 5:
                case 10:
                case 15:
                    if(loadProgress<10)
                        g.drawString("正在保存...", 20, ScreenConfig.screenHeight - 30, Graphics.BOTTOM | Graphics.LEFT);
                    else if(loadProgress<15)
                        g.drawString("保存完毕!", 20, ScreenConfig.screenHeight - 30, Graphics.BOTTOM | Graphics.LEFT);
                    else g.drawString(loadProgress+ "%", 20, ScreenConfig.screenHeight - 30, Graphics.BOTTOM | Graphics.LEFT);
                    break;
                default:
                    g.drawString(loadProgress+ "%", 20, ScreenConfig.screenHeight - 30, Graphics.BOTTOM | Graphics.LEFT);
            }

        }
        else
        {
            // hintBlink flips on frames where MathUtil.frameCounter is a multiple of 20, so the
            // prompt alternates between shown and hidden.
            if(hintBlink)
                g.drawString("按任意键继续", 20, ScreenConfig.screenHeight - 30, Graphics.BOTTOM | Graphics.LEFT);
            if(MathUtil.frameCounter%20==0)
                hintBlink=!hintBlink;
        }
        g.setColor(0xff0000);
        g.drawString("提示:", 16, 60, Graphics.BASELINE | Graphics.LEFT);
        // The test runs before the increment, so the tip changes when hintTimer is 151, on every
        // 152nd paint; the random pick can land on the same tip again.
        if(hintTimer++>150)
        {
            ScrollText.instance.setTextArea(tips[MathUtil.random(tips.length)], 16, 80, ScreenConfig.screenWidth - 32, ScreenConfig.screenHeight - 120);
            hintTimer=0;
        }
        ScrollText.instance.draw(g);
    }

    // 重置加载界面
    public static void endLoading() {
        GameCanvas.instance.clearOverlay();
        loadProgress = 0;
        if (GameCanvas.instance.musicPlayer.player != null) {
            try {
                // A MediaException is dropped so that playMusic below still runs.
                GameCanvas.instance.musicPlayer.player.setMediaTime(-1);
            } catch (MediaException ee) {
            }
        }
        GameCanvas.instance.musicPlayer.playMusic();
    }

   
}
