package unnamed;

import javax.microedition.lcdui.Graphics;
import main.GameCanvas;

/**
 * 滑动演员类
 *
 */

public final class SlideActor extends GameObject {
    private int speed = 3;
    private byte state = 0;
    
    /**
     * 构造函数
     * @param typeId
     * @param groupId
     * @param x
     * @param y
     */
    public SlideActor(int typeId,int groupId,int x,int y){
    	super(typeId,-21,x,y);
    	// 演员的精灵
        sprite = new Sprite(SpriteCache.getBoss11Path(), SpriteCache.getBoss11Image());
        // 初始化坐标
        sprite.setPosition(x,y);
        // 设置朝向
        direction = -1;
        // direction is set first so state 0 picks the action for a negative direction.
        onCommand((byte)0);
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
    	if(sprite==null){
    		return;
    	}
    	
    	state = command;
    	
    	int dir=0;
    	
    	// A negative direction adds one to the action of states 0, 3 and 4. Example: state 3 with direction
    	// -1 plays action 5.
    	if(direction<0){
    		dir=1;
    	}
    	
    	switch (state) {
			case 0:
				sprite.setSequence(0+dir);
				break;
			case 1:
				sprite.setSequence(3);
				break;
			case 2:
				sprite.setSequence(2);
				break;
			case 3:
				sprite.setSequence(4+dir);
				break;
			case 4:
				sprite.setSequence(6+dir);
				break;
    	}
    }
    
    public final void update() {
    	if (!visible) {
            return;
        }
        
    	if(sprite == null){
    		return;
    	}
    	// 同步坐标给当前的精灵
    	sprite.setPosition(posX, posY);
    	// 同步到FRAME
    	sprite.nextFrame();
    	
    	if(sprite==null){
    		return;
    	}
    	
    	switch (state) {
	    	case 0:
				break;
			case 1:
				// Slides left 3 per update until posX is 280 or less, then returns to state 0.
				if(posX > 280){
					posX-=speed;
				} else {
					onCommand((byte)0);
				}
				break;
			case 2:
				// Slides right until posX reaches 340, then removes every actor of this group,
				// itself included.
				if(posX < 340){
					posX+=speed;
				} else {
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
				}
				break;
			case 3:
				break;
			case 4:
				// On frame 9 a Monster2 (type -10) spawns here and command 17 goes to every type -10
				// actor.
				if(sprite.getFrame()==9){ //播到第9帧时
					GameCanvas.gameScreen.field.spawnTrap((byte)-10,posX,posY);
					for (int i = 0; i < ActorList.actors.size(); i++) {
		            	GameObject actor = (GameObject) ActorList.actors.elementAt(i);
						if(actor.typeId==-10){
		            		actor.onCommand((byte)17);
		            	}
					}
				}
				
				// After the last frame the actor slides off as in state 2.
				if(sprite.getFrame()>=sprite.getFrameCount()-1){
					onCommand((byte)2);
				}
				break;
    	}
    }
}
