package unnamed;

import javax.microedition.lcdui.Graphics;
import main.GameCanvas;

/**
 * 陷阱触发器类
 *
 */

public final class TrapTrigger extends GameObject {
	private static int stage = 0;
    public static int killCount = 0;
    private boolean triggered = false;
    private boolean ready = false;
    
    /**
     * 构造函数
     * @param typeId
     * @param groupId
     * @param x
     * @param y
     */
    public TrapTrigger(int typeId,int groupId,int x,int y){
    	super(typeId,-19,x,y);
    	// 演员的精灵
        sprite = new Sprite(SpriteCache.getN1Path(), SpriteCache.getN1Image());
        sprite.setSequence(1);
        // 初始化坐标
        sprite.setPosition(x,y);
        
        // stage and killCount are static and shared by all triggers; each new trigger resets both to
        // 0.
        killCount=0;
        stage=0;
    }
    
    public final void paint(Graphics g, int offsetX, int offsetY) {
        if (!visible) {
            return;
        }
        
        // 如果有精灵，绘制精灵
        if (sprite != null) {
        	// 绘制精灵的X,Y就是当前坐标
            sprite.paint(g, posX + offsetX, posY + offsetY);
        }
    }
    
    public final void onCommand(byte command) {
    	switch(command){
    		case 0:
	    		// Command 0 starts the sequence and spawns the first wave at once.
	    		triggered=true;
	    		spawnWave();
	    		break;
    	}
    }
    
    public final void update() {
    	if (!visible) {
            return;
        }
    	
    	// 如果当前的精灵不为空的话
        if (sprite != null) {
            // 同步坐标给当前的精灵(里面有动作)
            sprite.setPosition(posX, posY);
            // 更新帧
            sprite.nextFrame();
        }
        
        if(stage<4){
	        if(triggered){
	        	// The test is exact, so killCount must land on 5. Each time it does, stage rises and
	        	// another wave spawns: five waves in all before stage reaches 4.
	        	if(killCount==5){
	        		stage++;
	        		killCount=0;
	        		
	        		spawnWave();
	        	}
	        }
        } else {
        	if(triggered){
        		// At stage 4 the next time killCount hits 5 completes task 1 and removes this
        		// trigger's group.
        		if(killCount==5){
	        		Config.tasks[0][1]=1;
	        		// 更新任务列表
	                Config.acceptTask(1);
	                // 更新任务
	                GameScreen.scriptPlayer.selectEvent(1);
	                // 从演员列表中移除同组的对象
	                int id = groupId;
	                try {
	                	for (int i = 0; i < ActorList.actors.size(); i++) {
	                		if (id == ((GameObject) ActorList.actors.elementAt(i)).groupId) {
	                			ActorList.actors.removeElementAt(i--);
	                		}
	                	}
	                } catch (Exception e) {
	                	String err = "删除角色出错";
	                }
	                return;
	        	}
        	}
        }
    }
    
    private static void spawnWave(){
    	// One wave: five type 1 spawns at y 0, x from 70 to 230 in steps of 40.
    	GameCanvas.gameScreen.field.spawnMonster((byte)1,70, 0);
		GameCanvas.gameScreen.field.spawnMonster((byte)1,110, 0);
		GameCanvas.gameScreen.field.spawnMonster((byte)1,150, 0);
		GameCanvas.gameScreen.field.spawnMonster((byte)1,190, 0);
		GameCanvas.gameScreen.field.spawnMonster((byte)1,230, 0);
    }
}
