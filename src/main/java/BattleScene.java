/*
 * Plays one battle exchange between participant 0 and participant 1 as a per-frame animation,
 * drawing the background, sprites and HUD each time updateAndDraw is called. The constructor loads
 * stats, images, layout and action tables and leaves phase at STEP_LOAD. Most phases run for
 * phaseParams[6] frames, counted by phaseTimer, then load the next step's seven parameters from
 * timingData. setPhase passes through a side-slide transition (STEP_NONE) before entering the
 * queued phase. A hit roll picks the damage path (SKILL_PERFORM, ATTACK) or the other path
 * (MOVE_TO, HURT); both end in STEP_DEATH, which writes the stats back and makes updateAndDraw
 * return true.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene {
	//常量
	private static final byte STEP_NONE = -1;
	private static final byte STEP_ENTER = 0;
	private static final byte STEP_SKILL_S = 1;
	private static final byte STEP_SKILL_M = 2;
	private static final byte STEP_SKILL_PERFORM = 3;
	private static final byte STEP_MOVE_BACK = 4;
	private static final byte STEP_MOVE_TO = 5;
	private static final byte STEP_ATTACK = 6;
	private static final byte STEP_HURT = 7;
	private static final byte STEP_DEATH = 97;
	private static final byte STEP_LOAD = 98;
	
	//界面布局坐标
	public short[] layout;
	
	/**
	 * Action numbers for participant 1, 1-based: [0] after the hit roll setup and after HURT, [1]
	 * on a miss, [2] when the miss path ends, [3] once the attacker is in place, [4] when HP drops
	 * to 0 or below.
	 */
	private byte[]    actionData;
	/**
	 * Rows of 7 bytes per step and 4 steps (28 bytes) per slot; read by loadFrameParams into
	 * phaseParams.
	 */
	private byte[]    timingData;

	//资源控制
	private short slideX;	//侧滑动画当前X坐标
	/**
	 * Offsets [2] and [6] change every drawBackground call and wrap after one image width.
	 */
	private short[] drawOffsets;			//背景偏移参数：[0-1]第一层宽/总高, [2-3]第一层坐标, [4-5]第二层宽/总高, [6-7]第二层坐标
	private Image[] images;		//动画使用的图片
	private Image iconImage;	//行动图标
	private String[] labels;				
	
	//场景对象
	public byte   ready;		//准备完成
	/**
	 * Holds a STEP_ constant; drawHud compares it numerically with STEP_SKILL_PERFORM, so the
	 * constant values also pick the HUD layout.
	 */
	private byte  phase;	//当前动作阶段
	private byte  nextPhase;	//侧滑动画完成后要执行的步骤
	
	/**
	 * [0] attacker action, 1-based, with 0 meaning the attacker is not drawn; [1] target X or move
	 * speed; [2] start Y; [3] effect action, with 0 meaning none; [4]-[5] effect offset from the
	 * attacker; [6] duration in frames.
	 */
	private short[] phaseParams;		//当前步骤的参数
	private short   moveStep;			//移动速度
	private short   phaseTimer;			//当前步骤耗时（如等待，或位移）
	private short   effectFrame;		//特效播放帧
	private short   effectProgress;	//死亡特效播放进度
	
	public  byte    count;		//战斗者总数
	public byte[]	cardIds;		//每个参战者的卡牌ID
	/**
	 * Entries are the units' battleStats arrays themselves, not copies; [11] is current HP, [3]
	 * its maximum for the bar, [10], [13] and [14] feed rollAttack.
	 */
	public  short[][] stats;		//每个参战者的战斗属性
	
	/**
	 * Filled by rollAttack and subtracted from stats[1][11] when STEP_SKILL_PERFORM ends.
	 */
	private short[] damage;		//每个参战者受到的伤害

	private short   attack;		//攻击力
	private short   hitPoints;			//生命值
	private byte    slot;			//走路配置序列

	/**
	 * Set from participant 0's rank in initActor; it mirrors the background, flips movement and
	 * slide direction, and picks the icon and HUD layout.
	 */
	private byte side;		//朝向（3或4）

	/**
	 * Zero-based action index per participant; setActionFrame stores the 1-based data value minus
	 * 1.
	 */
	private byte[]         frameIndex;		//对象当前显示帧
	private short[]        frameProgress;		//对象当前播放进程（状态机）

	private short[]        positionX;		//动画对象的显示坐标X
	private short[]        positionY;
	
	private AnimatedSprite   effectAnimation;	//死亡特效动画
	private AnimatedSprite[] animations;			//精灵对象

	/**
	 * With loadGraphics false only stats and damage are set up and nothing is loaded, so
	 * updateAndDraw needs an instance built with loadGraphics true.
	 */
	public BattleScene (byte slot, final byte[] cardIds,final boolean loadGraphics,
            final short attack, final short hitPoints) {
		//参战者ID
		this.cardIds = cardIds;
		//计算参战数量
		count = (byte) cardIds.length;
		stats = new short[count][];
		//伤害表
		damage = new short[count];
		this.attack = attack;		//攻击力
		this.hitPoints = hitPoints;
		//走路配置序列
		this.slot = slot;
		//全部配载资源
		if (loadGraphics) {
			//坐标对象
			positionX = new short[count];
			positionY = new short[count];
			frameIndex = new byte[count];
			frameProgress = new short[count];
			animations = new AnimatedSprite[count];
			effectAnimation = new AnimatedSprite ("b/TX2.ani");
			effectAnimation.setPath("b/");
			effectProgress = 0;
			//步骤的参数
			phaseParams = new short[7];
			//动作阶段
			phase = STEP_LOAD;
			//图片
			images = new Image[6];
			// Index 0 and 1 are background layers, 2 the bar frame, 3 the pre-skill panel, 4 the
			// slide image, 5 the bar fill.
			for (byte i2 = 0; i2 < 6; i2 ++) {
				images[i2] = ImageLoader.load("b/" + (1060 + i2));
			}
			//图标
			GameScreen2.instance.setButtonMode((byte) 6, (byte) 2);
			iconImage = ImageLoader.load("1052");
			//动作名
			ResourceLoader rr = new ResourceLoader("b/2011");
			labels = rr.readStrings();
			rr.close();
			rr = new ResourceLoader("3001");
			// Entry 4 of the file's index table; the indices used run from 0 to 21.
			this.layout = rr.readShortArray((byte) 4);
			rr.close();
		}
		//追加参战者资源
		for (byte i2 = 0; i2 < count; i2 ++) {
			initActor(i2, loadGraphics);
		}
		//准备完成
		ready = 1;
	}
	
	//*====================== 战斗初始化 & 资源 ======================*//
	
	
	/**
	 * 追加参战者资源。
	 * @param participant：参战者编号
	 * @param loadGraphics：是否加载图像和动画
	 */
	private void initActor (final byte participant, final boolean loadGraphics) {
		//载入战斗属性
		stats[participant] = GameScreen2.instance.units[cardIds[participant]].battleStats;
		// Without graphics only the stats reference is taken; the graphics arrays stay null.
		if (loadGraphics) {
			//自己位置
			if (GameScreen2.instance.units[cardIds[participant]].rank < 20) {
				positionX[participant] = 0;
				if (participant == 0) side = 3;
			}  else {
				positionX[participant] = Device.width;
				if (participant == 0) 	{
					side = 4;
				}
			}
			//动作模板
			ResourceLoader rr;
			// Only participant 0 reads timingData; any later participant overwrites actionData, so
			// with more than two the last one wins.
			if (participant == 0) {
				rr = new ResourceLoader("b/3005");
				//动作和动作顺序
				timingData = rr.readByteArray(GameScreen2.instance.units[cardIds[participant]].typeId);
			} else {
				rr = new ResourceLoader("3007");
				//攻击目标动作数据
				actionData = rr.readByteArray(GameScreen2.instance.units[cardIds[participant]].typeId);
			}
			rr.close();
			frameIndex[participant] = 0;
			frameProgress[participant] = 0;
			String folder = GameScreen2.instance.unitTypes[GameScreen2.instance.units[cardIds[participant]].typeId].folder;
			animations[participant] = new AnimatedSprite ("b/" + folder);
			animations[participant].setPath("b/");
		}
	}
	
	/**
	 * 释放所有资源。
	 */
	public final void release () {
		//数据
		stats = null;
		// animations is null only for an instance built without graphics, so this check tells the
		// two modes apart.
		if (animations != null) {
			positionX = null;
			positionY = null;
			frameIndex = null;
			frameProgress = null;			
			for (byte i = 0; i < count; i ++) {
				animations[i].release();
				animations[i] = null;
			}
			animations = null;
			effectAnimation.release();
			effectAnimation = null;
			phaseParams = null;
			timingData = null;
			drawOffsets = null;
			images = null;
			iconImage = null;
			actionData = null;
			labels = null;
			layout = null;
		}
	}
	
	//*====================== 帧循环 ======================*//
	
	/**
	 * 每帧刷新机制。
	 * @param g
	 * @return：是否动画已播放完毕
	 */
	public final boolean updateAndDraw (final Graphics g)
    {
		// Returns true only from STEP_DEATH, once the final animation reports progress 0.
		switch (phase) {
			case STEP_DEATH: {
				//角色消失
				drawBackground(g);
				//怪死亡
				if (stats[1][11] > 0) {
					//正常帧动
					frameProgress[1] = animations[1].draw(g, frameIndex[1], frameProgress[1], positionX[1], positionY[1]);
					drawHud(g); 
					//已播放完成动作？
					if (frameProgress[1] != 0) return false;
					//保存数据
					saveStats();
				}  else {
					//死亡动画
					effectProgress = effectAnimation.draw(g, (byte) 0, effectProgress, positionX[1], positionY[1]);
					drawHud(g); 
					//已播放完成动作？
					if (effectProgress != 0) return false;
					//保存数据
					saveStats();
				}
				return true;
			}
			case STEP_LOAD: {
				Device.log("STEP_\u51c6\u5907 1");
				//绘制载入进度
				ImageLoader.drawProgress(g, 0);
				//画面内滚动的部分（0-宽，1-高，2-X,3-Y）
				drawOffsets = new short[8];
				//0-背景图片
				drawOffsets[0] = (short) images[0].getWidth();
				drawOffsets[1] = (short) images[0].getHeight();
				// Background layer positions come from layout[2]-[5] and later scroll in
				// drawBackground.
				drawOffsets[2] = layout[2]; //X坐标
				drawOffsets[3] = layout[3]; //Y坐标
				//第二层背景图片
				drawOffsets[4] = (short) images[1].getWidth();
				drawOffsets[5] = (short) images[1].getHeight();
				drawOffsets[6] = layout[4]; //X坐标
				drawOffsets[7] = layout[5]; //Y坐标
				// The load step and the slide together show one loading frame, then the enter step
				// starts.
				loadFrameParams(slot, STEP_ENTER);  
				setActionFrame((byte) 0, phaseParams[0]);
				positionY[0] = phaseParams[2];
				effectFrame = 0;
				setPhase(STEP_ENTER);
				Device.log("STEP_\u51c6\u5907 2");
				return false;
			}
			case STEP_ENTER: {
				//进入动作
				if (phaseTimer >= phaseParams[6]) {
					loadFrameParams(slot, STEP_SKILL_S);
					//设置时间
					setActionFrame((byte) 0, phaseParams[0]);
					moveStep = phaseParams[1];
					effectFrame = 0;
					phase = STEP_SKILL_S;
					// This switch skips the slide, so the timer is cleared here instead.
					phaseTimer = 0;
				}  else {
					//画面
					drawBackground(g);
					//角色移动
					drawAnimations(g);
					//自己位置
					if (side == 4) {
						// For the enter step, phaseParams[1] is the stop X: from x 120 with stop
						// 100 the next frame gives 104, then 88, which is clamped to 100.
						if ((positionX[0] -= 16) < phaseParams[1]) positionX[0] = phaseParams[1];
					}  else {
						if ((positionX[0] += 16) > phaseParams[1]) positionX[0] = phaseParams[1];
					}
					//信息显示
					drawHud(g);
					//计时
					phaseTimer ++;
				}
				break;
			}
			case STEP_SKILL_S: {
				//开始施展技能
				if (phaseTimer >= phaseParams[6]) {
					// From here on phaseParams[1] is used as a per-frame speed, not a target X.
					loadFrameParams(slot, STEP_SKILL_M);
					if (phaseParams[0] > 0) {
						setActionFrame((byte) 0, phaseParams[0]);
						if (side == 4) {
							positionX[0] = 200;
						}  else {
							positionX[0] = -24;
						}
					}  else {
						//自己位置
						positionX[0] = layout[0];
					}
					// The step into SKILL_M goes through the slide, so phaseTimer is reset when
					// the slide ends.
					setPhase(STEP_SKILL_M);
					effectFrame = 0;
				}  else {
					//位移状态
					drawBackground(g);
					drawAnimations(g);
					//自己位置
					if (side == 4) {
						positionX[0] -= moveStep;
					}  else {
						positionX[0] += moveStep;
					}
					//状态
					drawHud(g);
					//计时
					phaseTimer ++;
				}
				break;
			}
			case STEP_SKILL_M: {
				//发动技能
				if (phaseTimer >= phaseParams[6]) {
					setActionFrame((byte) 1, actionData[0]);
					//目标与自己同一高度
					positionY[1] = positionY[0];
					effectFrame = 0;
					setPhase(STEP_MOVE_BACK);
				}  else {
					//画面
					drawBackground(g);
					drawAnimations(g);
					//自己移动
					if (phaseParams[0] > 0) {
						if (side == 4) {
							positionX[0] -= moveStep;
						}  else {
							positionX[0] += moveStep;
						}
					}
					//状态
					drawHud(g);
					//计时
					phaseTimer ++;
				}
				break;
			}
			case STEP_SKILL_PERFORM: {
				//技能展示
				if (phaseTimer >= phaseParams[6]) {
					// Damage is applied only now, after the skill step's full duration.
					stats[1][11] -= damage[1];
					if (stats[1][11] <= 0) {
						setActionFrame((byte) 1, actionData[4]);
					}  else {
						setActionFrame((byte) 1, actionData[0]);
					}
					effectFrame = 0;
					setPhase(STEP_ATTACK);
				}  else {
					drawBackground(g);
					//目标动画
					frameProgress[1] = animations[1].draw(g, frameIndex[1], frameProgress[1], positionX[1], positionY[1]);
					boolean s = false;
					if (side == 4) {
						drawAnimations(g);
						if (phaseParams[0] <= 0) {
							s = true;
						}  else {
							if ((positionX[0] -= 16) < phaseParams[1]) {
								positionX[0] = phaseParams[1];
								s = true;
							}
						}
					}  else {
						drawAnimations(g);
						if (phaseParams[0] > 0) {
							if ((positionX[0] += 16) > phaseParams[1]) {
								positionX[0] = phaseParams[1];
								s = true;
							}
						}  else {
							s = true;
						}
					}
					//到位后目标播放受击动作
					if (s) {
						// Restarts the hurt action only if it is not already the current one, so
						// it is not reset every frame.
						if (frameIndex[1] + 1 != actionData[3]) setActionFrame((byte) 1, actionData[3]);
					}
					// 状态
					drawHud(g);
					phaseTimer ++;
				}
				break;
			}
			case STEP_MOVE_BACK: {
				drawBackground(g);
				//目标动画
				frameProgress[1] = animations[1].draw(g, frameIndex[1], frameProgress[1], positionX[1], positionY[1]);		    	
				//状态
				drawHud(g);
				//目标移到屏幕中间
				boolean s = false;
				// Moves the target 16 px per frame toward the screen centre and clamps it there;
				// with a width of 240 it stops at 120.
				if (side == 4) {
					if ((positionX[1] += 16) > Device.width >> 1) {
						positionX[1] = (short) (Device.width >> 1);
						s = true;
					}
				}  else {
					if ((positionX[1] -= 16) < Device.width >> 1) {
						positionX[1] = (short) (Device.width >> 1);
						s = true;
					}
				}
				if (s) {
					// Rolls exactly once, on the frame the target arrives, because both branches
					// leave this phase.
					short hit = rollAttack((byte) 1);
					// A hit that deals 0 damage takes the same path as a miss.
					if (hit > 0) {
						loadFrameParams(slot, STEP_SKILL_PERFORM);
						if (phaseParams[0] > 0) {
							setActionFrame((byte) 0, phaseParams[0]);
							if (side == 4) {
								positionX[0] = 200;
							}  else {
								positionX[0] = -24;
							}
						}
						// Entered without a slide; phaseTimer is still 0 because this phase never
						// increments it.
						phase = STEP_SKILL_PERFORM;
					}  else {
						setActionFrame((byte) 1, actionData[1]);
						// Overrides the duration so the miss path waits 16 frames when the
						// attacker is not drawn.
						phaseParams[6] = 16;
						if (side == 4) {
							positionX[0] = 200;
						}  else {
							positionX[0] = -24;
						}
						phase = STEP_MOVE_TO;
					}
				}
				break;
			}
			case STEP_MOVE_TO: {
				// 闪避
				drawBackground(g);
				//动画
				short ref;
				// A returned 0 is not stored, so frameProgress[1] keeps its last nonzero value
				// instead of restarting.
				if ((ref = animations[1].draw(g, frameIndex[1], frameProgress[1], positionX[1], positionY[1])) != 0) frameProgress[1] = ref;
				boolean s = false;
				//画面位移
				if (side == 4) {
					drawAnimations(g);
					if (phaseParams[0] > 0) {
						// Once the attacker has walked off the edge, the timer is forced to the
						// limit so HURT starts on this same frame.
						if ((positionX[0] -= 16) < 0) {
							s = true;
							phaseTimer = phaseParams[6];
						}
					}  else {
						s = true;
					}
				}  else {
					drawAnimations(g);
					if (phaseParams[0] > 0) {
						if ((positionX[0] += 16) > Device.width) {
							s = true;
							phaseTimer = phaseParams[6];
						}
					}  else {
						s = true;
					}
				}
				if (s) {
					if (phaseTimer >= phaseParams[6]) {  
						setActionFrame((byte) 1, actionData[2]);
						effectFrame = 0;
						phase = STEP_HURT;
					}
				}
				//状态
				drawHud(g);
				phaseTimer ++;
				break;
			}
			case STEP_ATTACK: {
				drawBackground(g);
				//目标动画
				frameProgress[1] = animations[1].draw(g, frameIndex[1], frameProgress[1], positionX[1], positionY[1]);
				// Once the target's action ends, STEP_DEATH takes over on the next call.
				if (frameProgress[1] == 0) phase = STEP_DEATH;
				//目标死亡则播放特效
				if (stats[1][11] <= 0) {
					effectProgress = effectAnimation.draw(g, (byte) 0, effectProgress, positionX[1], positionY[1]);
				}
				//状态
				drawHud(g);
				break;
			}
			case STEP_HURT: {
				drawBackground(g);
				//目标动画
				frameProgress[1] = animations[1].draw(g, frameIndex[1], frameProgress[1], positionX[1], positionY[1]);
				// On this path HP is unchanged, so STEP_DEATH takes the branch where the target
				// survived.
				if (frameProgress[1] == 0) {
					//动作播放完成，切回日常
					setActionFrame((byte) 1, actionData[0]);
					phase = STEP_DEATH;
				}
				//状态
				drawHud(g);
				phaseTimer ++;
				break;
			}
			case STEP_NONE: {
				//侧滑过场动画
				drawBackground(g);
				boolean s = false;
				g.setColor(0);
				int w = images[4].getWidth();
				if (side == 3) {
					// Two copies of the slide image frame a black 189x235 box. With side 3 and a
					// width of 240, slideX starts at 149 and loses 60 per frame; it ends after 8
					// frames, at -331.
					g.drawRegion(images[4], 0, 0, w, images[4].getHeight(), 2, slideX, drawOffsets[3], Graphics.TOP | Graphics.LEFT);
					g.fillRect(slideX + w, drawOffsets[3], 189, 235);
					g.drawRegion(images[4], 0, 0, w, images[4].getHeight(), 1, slideX + w + 189, drawOffsets[3], Graphics.TOP | Graphics.LEFT);
					slideX -= 60;
					if (slideX + 280 < 0) s = true;
				}  else {
					g.drawRegion(images[4], 0, 0, w, images[4].getHeight(), 3, slideX, drawOffsets[3], Graphics.TOP | Graphics.LEFT);
					g.fillRect(slideX + w, drawOffsets[3], 189, 235);
					g.drawRegion(images[4], 0, 0, w, images[4].getHeight(), 1, slideX + w + 189, drawOffsets[3], Graphics.TOP | Graphics.LEFT);
					slideX += 60;
					if (slideX + w > Device.width) s = true;
				}
				//滑动完成，进入下一步骤
				if (s) {
					// phaseTimer restarts so the queued phase counts its duration from zero.
					phase = nextPhase;
					phaseTimer = 0;
				}
				break;
			}
		}
		return false;
	}
	
	//*====================== 画面显示 ======================*//
	

	
	/**
	 * 背景的滚动。
	 * @param g
	 */
	private void drawBackground (final Graphics g) {
		g.setClip(0, 0, Device.width, Device.height);
		g.setColor(0);
		g.fillRect(0, 0, Device.width, Device.height);
		//两层背景图片平铺（0-宽，1-高，2-X,3-Y）
		int rt;
		if (side == 3) {
			rt = 0;
		}  else {
			//水平翻转
			rt = 2;
		}
		// Tiles each layer from its current offset to the right edge.
		for (int i = drawOffsets[2]; i < Device.width; i += drawOffsets[0]) {
			g.drawRegion(images[0], 0, 0, drawOffsets[0], drawOffsets[1], rt, i, drawOffsets[3], Graphics.TOP | Graphics.LEFT);
		}
		for (int i = drawOffsets[6]; i < Device.width; i += drawOffsets[4]) {
			//画第二层背景图片
			g.drawRegion(images[1], 0, 0, drawOffsets[4], drawOffsets[5], rt, i, drawOffsets[7], Graphics.TOP | Graphics.LEFT);
		}
		//滚动偏移，超出一张图宽后复位
		if (side == 4) {
			// Side 4 scrolls layer 1 right by 1 px and layer 2 by 5 px, and resets each to minus
			// its width after passing 0; side 3 scrolls left and resets to 0.
			if ((++drawOffsets[2]) > 0) drawOffsets[2] = (short) (0 - drawOffsets[0]);
			if ((drawOffsets[6] += 5) > 0) drawOffsets[6] = (short) (0 - drawOffsets[4]);
		}  else {
			if ((--drawOffsets[2]) + drawOffsets[0] < 0) drawOffsets[2] = 0;
			if ((drawOffsets[6] -= 5) + drawOffsets[4] < 0) drawOffsets[6] = 0;
		}
	}
	
/**
 * 人物OR敌人，攻效
 * @param g
 */
	private void drawAnimations (final Graphics g) {
		// The effect is drawn as action phaseParams[3]-1 of the attacker's own sprite, offset from
		// the attacker's position.
		if (phaseParams[0] > 0) frameProgress[0] = animations[0].draw(g, frameIndex[0], frameProgress[0], positionX[0], positionY[0]);
		if (phaseParams[3] > 0) {
			//特效动作，相对自己位置偏移
			effectFrame = animations[0].draw(g, (byte) (phaseParams[3] - 1), effectFrame, (short) (positionX[0] + phaseParams[4]), (short) (positionY[0] + phaseParams[5]));
		}
	}
	
	/**
	 * 显示名字、图标、数值和血条。
	 * @param g
	 */
	private void drawHud (final Graphics g) {
		GameScreen2.instance.drawHud(g);
		g.setColor(0xFFFFFF);
		g.drawString(labels[GameScreen2.instance.units[cardIds[0]].typeId],
                80, 277, Graphics.TOP | Graphics.LEFT);
        if (side == 3) {
            g.drawRegion(iconImage, 0, 42, 45, 42, 0,  8, 261,
                    Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawRegion(iconImage, 0, 126, 45, 42, 0, 8, 261,
                    Graphics.TOP | Graphics.LEFT);
        }
		byte base;
		// Before the skill step the attack/HP panel is shown. From STEP_SKILL_PERFORM on,
		// including STEP_MOVE_BACK (4) and STEP_DEATH (97), the target's HP bar is shown instead.
		if (phase < STEP_SKILL_PERFORM) {
			g.drawImage(images[3], 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setColor(0x50EA96);
			//显示攻击力和生命值
			g.drawString(attack + "", layout[6], layout[7], Graphics.TOP | Graphics.LEFT);
			g.drawString(hitPoints + "", layout[8], layout[9],  Graphics.TOP | Graphics.LEFT);
			return;
		}
		//画条边框
		if (side == 3) {
			// Layout base 14 or 18 selects the frame X, frame transform, bar X offset and bar Y
			// for each side.
			base = 14;
		} else {
			base = 18;
		}
		g.drawRegion(images[2], 0, 0, layout[12], layout[13], layout[base + 1], layout[base], 0, Graphics.TOP | Graphics.LEFT);
		//按剩余生命计算血条宽度
		final int barWidth = stats[1][11] * layout[10] / stats[1][3];
		// At 0 or negative HP the width is 0 or below; any exception from drawRegion is swallowed
		// and the fill is not drawn.
		try {
			if (side == 3) {
				g.drawRegion(images[5], 0, 0, barWidth, layout[11], 0, layout[base] + layout[base + 2] + layout[10] - barWidth, layout[base + 3], Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawRegion(images[5], 0, 0, barWidth, layout[11], 0, layout[base] + layout[base + 2], layout[base + 3], Graphics.TOP | Graphics.LEFT);
			}
		} catch (Exception e) {
		}
	}
	
	//*=================== 角色动作数据 ==================*//
	
	/**
	 * 载入指定步骤的参数到 数据播放控制 。需在切步骤前调用。
	 * @param slot：   第几种走路循环
	 * @param step：     步骤标识
	 */
	private void loadFrameParams (final byte slot, final byte step) {
		//每种走路循环4个步骤，每步骤7字节
		final int s = slot * 28 + 7 * step;
		for (byte i = 0; i < 7; i ++) {
			phaseParams[i] = (short) (timingData[s + i] & 0xFF);
		}
	}
	
	/**
	 * 进入指定的步骤。需在侧滑动画播放完成后执行。
	 * @param step
	 */
	private void setPhase (final byte step) {
		// Only queues the step; the slide in STEP_NONE switches to it and clears phaseTimer.
		nextPhase = step;
		phase = STEP_NONE;
		if (side == 3) {
			// The slide starts from a side-dependent X and moves 60 px per frame.
			slideX = (short) (Device.width - 91);
		}  else {
			slideX = -180;
		} 
	}
	
	/**
	 * 重置播放到的帧和进度。
	 * @param id
	 * @param frame
	 */
	private void setActionFrame (final byte id, final short frame) {
		//重置帧显示从第一帧开始
		frameIndex[id] = (byte) (frame - 1);
		//重置进程为初
		frameProgress[id] = 0;
	}
	
	//*====================== 战斗属性 ======================*//
	
	/**
	 * 保存参战者的属性。
	 */
	public final void saveStats () {
		for (byte i = 0; i < count; i ++) {
			// Since stats holds the same arrays taken from battleStats, damage already applied is
			// visible there even before this call.
			GameScreen2.instance.units[cardIds[i]].battleStats = stats[i];
		}
	}
	
	/**
	 * 命中判定。命中则计算并返回伤害，否则返回-1。
	 * @param target：目标编号
	 * @return
	 */
	public final short rollAttack (final byte target) {
		// A hit needs a roll no higher than stats[0][13] minus stats[target][14]. Damage is attack
		// cut by stats[target][10] percent, floored at 0: attack 80 with 25 gives 60.
		if (GameScreen2.instance.randomInt(1, 100) <= stats[0][13] - stats[target][14]) {
			final short s = stats[target][10];
			int v;
			if ((v = attack * (100 - s) / 100) <= 0) v = 0;
			// Kept for STEP_SKILL_PERFORM, which subtracts it from stats[1][11].
			damage[target] = (short) v;
			return damage[target];
		}  else {
			return -1;
		}
	}
}
