/*
 * Runs a turn-based battle: loadImages builds the current stage's monsters and art, the timer ids
 * 0, 1, 2, 4 and 5 arrive in onTick and move the fight between waiting, command selection, monster
 * action and the result screen, draw paints whichever phase is current, and handleKey reads the
 * pressed-key bits. A confirmed command starts timer 1, whose animation ends in applyAttack; timer
 * 4 then hands the turn to the monsters, and timer 2 walks subIndex through the living ones before
 * returning to selection. The phases talk through shared fields, not return values: state,
 * turnSide, subIndex, targetIndex and the actionDone/actionPending pair tell each tick what has
 * already finished. Rewards sit in static fields that setupRewards fills when the battle opens and
 * grantRewards applies on a one-shot timer after a win, and resetBattle tears everything down
 * before control returns to the map or the title.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 战斗画面：负责绘制、按键处理与回合流程。
 */
public final class BattleScreen extends Sprite {
    /**
     * The four phases. Timer 4 moves WAIT to SELECT on its first tick; SELECT goes to ACTION once
     * the player's animation has ended and a monster still lives; ACTION returns to SELECT after
     * the last living monster has struck; checkAllDefeated or a player death jumps to RESULT.
     */
    private final static int STATE_SELECT = 1; // 玩家选择指令
    private final static int STATE_ACTION = 2; // 行动演出阶段
    private final static int STATE_WAIT   = 3; // 入场等待阶段
    private final static int STATE_RESULT = 4; // 结算阶段

    /**
     * Read by draw, handleKey, applyAttack, previewDamage and every timer branch, so this single
     * field decides which of them act; checkAllDefeated may overwrite it with STATE_RESULT from
     * any phase.
     */
    private int state;

    /**
     * Compared against turnSide. In this class turnSide holds SIDE_ENEMY while the player picks
     * and plays a command against the monsters, and SIDE_PLAYER while the monsters strike the
     * player, so each name marks the side being attacked.
     */
    public static int SIDE_PLAYER;
    public static int SIDE_ENEMY;
    /**
     * Written only in the timer-4 branch of onTick: set to SIDE_ENEMY on every SELECT tick and to
     * SIDE_PLAYER when the fight enters ACTION.
     */
    public int turnSide;

    // 敌人布局: 1 单只, 2 两只, 3 三只
    public int  targetMode;

    // 关卡编号 1-14
    public int  stageId;

    /**
     * Shared battle art loaded by loadImages and loadBaseImages and nulled by releaseImages and
     * resetBattle; draw uses cursorImage and portraitImage without a null check, so they must be
     * loaded whenever visible is true.
     */
    public Image cursorImage;
    public Image energyImage;
    public Image portraitImage;

    // 怪物图片
    public Image wolfImage;
    public Image tigerImage;
    public Image houImage;
    public Image moshou1Image;
    public Image moshou12Image;
    public Image moshou2Image;
    public Image moshou22Image;
    public Image moshou3Image;
    public Image moshou32Image;
    public Image moshou4Image;
    public Image moshou42Image;

    // 攻击动画
    public Image iconImage;
    public Image yuwenAttackImage;
    public Image wolfAttackImage;
    public Image tigerAttackImage;
    public Image houAttackImage;
    public Image attack1Image;
    public Image attack2Image;
    public Image attack3Image;
    public Image attack4Image;

    /**
     * TileSets cut from the images above. Bodies for wolf, tiger and hou have 3 columns and the
     * stage 11–14 bodies have 1, matching the frame arrays 0–2 or just 0 given to each Monster;
     * every attack sheet has 2 columns, tile 0 drawn each frame and tile 1 added on frames 2 and
     * 4.
     */
    public TileSet commandIconSprite;
    public TileSet wolfSprite;
    public TileSet tigerSprite;
    public TileSet houSprite;
    public TileSet iconSprite;
    public TileSet yuwenAttackSprite;
    public TileSet wolfAttackSprite;
    public TileSet tigerAttackSprite;
    public TileSet houAttackSprite;

    public TileSet moshou1Sprite;
    public TileSet moshou2Sprite;
    public TileSet moshou3Sprite;
    public TileSet moshou4Sprite;

    public TileSet attack1Sprite;
    public TileSet attack2Sprite;
    public TileSet attack3Sprite;
    public TileSet attack4Sprite;

    /**
     * loadImages allocates these arrays only when they are null, and resetBattle nulls them, so
     * after a reset each battle gets an array sized for its own stage; buildTurnQueue loops over
     * that length for stages 3, 4, 6, 7, 8 and 9.
     */
    public Monster[] wolves;
    public Monster[] tigers;
    public Monster houMonster;
    public Monster moshou1Monster;
    public Monster moshou2Monster;
    public Monster moshou3Monster;
    public Monster moshou4Monster;

    /**
     * Turn order and target list in one: index i is both the i-th monster to act and the i-th row
     * on screen from the top, which is what subIndex and targetIndex index into. Filled by
     * buildTurnQueue and emptied by resetBattle.
     */
    public Vector units = new Vector();
    /**
     * cursorIndex picks one of the menuCount command icons (0 attack, 1 water, 2 fire, 3 menu, 4
     * leave, as the confirm switch in handleKey reads them); targetIndex picks a row in units.
     */
    public int cursorIndex;
    public int targetIndex;
    /**
     * Set to 5 by loadImages; it bounds both the icon loop in draw and the cursor wrap in
     * handleKey.
     */
    public int menuCount;
    /**
     * Equals the number of monsters buildTurnQueue adds for every stage in loadImages; handleKey
     * wraps targetIndex with it while reading units, so the two must stay in step.
     */
    public int unitCount;
    /**
     * Map position saved by loadImages before the player is moved to the battle spot 132,50, and
     * written back by resetBattle.
     */
    public int savedPlayerX;
    public int savedPlayerY;
    /**
     * flipFlag toggles on each timer-1 step and picks tile 0 or 1 of the water and fire effects.
     * animFrame counts those steps; it starts at -1 from the constructor, is reset to 0 when an
     * animation finishes, and draw paints no effect while it is 0.
     */
    public boolean flipFlag;
    public int animFrame;
    /**
     * Index in units of the monster whose turn it is during ACTION; findReadyUnit seeds it when
     * ACTION starts and timer 2 advances it.
     */
    public int subIndex;
    /**
     * allDefeated is written only by checkAllDefeated. playerDefeated selects the defeat text and
     * the title-screen exit, and keeps timer 5 from granting rewards.
     */
    public boolean allDefeated;
    public boolean playerDefeated;
    /**
     * actionPending is raised when a timer-1 animation ends and consumed by the next timer-4 or
     * timer-2 tick, which then decides the next phase. actionDone is raised when an animation
     * starts and lowered when it ends, so in between it blocks new commands and enables effect
     * drawing.
     */
    public boolean actionPending;
    public boolean actionDone;
    /**
     * -1 means no stage is pending for enterPendingStage.
     */
    public int pendingStage=-1;
    /**
     * noMagicFlag shows the low-MP box and is raised when a water or fire command fails its MP or
     * living-target check; invalidTargetFlag shows the no-effect box after a hit of 0 or less.
     * Every cursor-key branch clears noMagicFlag, only the command-cursor pair clears
     * invalidTargetFlag, and noMagicFlag wins when both are set.
     */
    public boolean noMagicFlag;
    public boolean invalidTargetFlag;
    /**
     * The real hit from applyAttack. lastDamageShown is the preview from previewDamage, cleared
     * when the animation ends.
     */
    public int lastDamage;
    public int lastDamageShown;

    /**
     * HP bar geometry used by the draw*Monsters helpers: a barWidth by barHeight outline drawn
     * barOffsetY pixels above each monster's posY, so a wolf at 22,55 gets its bar at 22,50.
     */
    public int barOffsetY=5;
    public int barWidth=40;
    public int barHeight=3;

    /**
     * Static, so they outlive resetBattle: setupRewards fills them when a battle opens, the result
     * screen prints them, grantRewards applies them, and only resetRewards (called from
     * setupRewards and enterPendingStage) clears them.
     */
    public static int rewardItem;
    public static int rewardCount;
    public static int rewardExp;
    public static int rewardAttr;

    /**
     * Cast to GameScreen wherever timers or keyState are needed, so the object passed in must also
     * be a GameScreen.
     */
    public GameMidlet game;

    /**
     * Starts hidden with animFrame at -1; nothing is loaded and no timer runs until loadImages is
     * called.
     */
    public BattleScreen(GameMidlet game){
        this.game=game;
        this.visible=false;
        this.animFrame=-1;
    }

    /**
     * Timer callback where key is the id passed to startTimer or startOneShotTimer: 0 polls for a
     * cleared field, 1 steps an attack animation, 2 sequences monster turns, 4 runs phase changes
     * and starts each monster's attack, and 5 pays out rewards. param is not read.
     */
    public final void onTick(int key, int param){
        switch(key){
            case 0: // 轮询是否所有怪物血量为零
                if(this.state==STATE_ACTION&&this.game.curStage.playerSprite!=null){
                    this.game.curStage.playerSprite.isAlive();
                }
                // Runs on every timer-0 tick whatever the phase, so a field with no living monster
                // is moved to STATE_RESULT within one 500 ms period.
                checkAllDefeated();
                break;
            case 1: // 攻击动画闪烁
                // From animFrame 0 this takes five ticks (frames 1 to 5, flipping flipFlag each
                // time) and the sixth tick ends the animation; the first animation after
                // construction starts at -1 and takes one tick more. Damage is applied only at the
                // end, after the effect has played.
                if(this.animFrame<5){
                    this.flipFlag=!this.flipFlag;
                    this.animFrame++;
                }else{
                    // Clearing lastDamageShown removes the preview number from the screen,
                    // actionPending tells the next timer-4 or timer-2 tick that this strike is
                    // over, and stopping timer 1 here is what ends the animation.
                    this.lastDamageShown=0;
                    this.actionDone=false;
                    this.animFrame=0;
                    this.actionPending=true;
                    applyAttack();
                    ((GameScreen)this.game).stopTimer(this,1);
                }
                break;
            case 2: // 战斗流程主控
                // Acts only once timer 1 has raised actionPending. After the monster at subIndex
                // has struck, it hands the turn to the next living monster (staying in ACTION, so
                // timer 4 starts that one's attack), returns to SELECT, or goes to RESULT if the
                // player died; each outcome stops timer 2 and restarts timer 4.
                if(this.state==STATE_ACTION){
                    switch(this.units.size()){
                        case 1:
                            // A lone monster always hands control back: to SELECT if the player
                            // survived, else to RESULT with playerDefeated set.
                            if(this.turnSide==SIDE_PLAYER&&this.actionPending){
                                if(this.game.curStage.playerSprite.isAlive()){
                                    this.state=STATE_SELECT;
                                }else{
                                    this.playerDefeated=true;
                                    this.state=STATE_RESULT;
                                }
                                this.actionPending=false;
                                ((GameScreen)this.game).stopTimer(this,2);
                                ((GameScreen)this.game).startTimer(this,4,50);
                            }
                            break;
                        case 2:
                            // With two monsters, unit 0 passes the turn to unit 1 only if it
                            // lives; otherwise, and after unit 1 has struck, the player chooses
                            // again.
                            if(this.turnSide==SIDE_PLAYER){
                                switch(this.subIndex){
                                    case 0:
                                        if(this.actionPending){
                                            if(this.game.curStage.playerSprite.isAlive()){
                                                if(((Monster)this.units.elementAt(this.subIndex+1)).isAlive()){
                                                    this.subIndex++;
                                                }else{
                                                    this.state=STATE_SELECT;
                                                }
                                            }else{
                                                this.playerDefeated=true;
                                                this.state=STATE_RESULT;
                                            }
                                            this.actionPending=false;
                                            ((GameScreen)this.game).stopTimer(this,2);
                                            ((GameScreen)this.game).startTimer(this,4,50);
                                        }
                                        break;
                                    case 1:
                                        if(this.actionPending){
                                            if(this.game.curStage.playerSprite.isAlive()){
                                                this.state=STATE_SELECT;
                                            }else{
                                                this.playerDefeated=true;
                                                this.state=STATE_RESULT;
                                            }
                                            this.actionPending=false;
                                            ((GameScreen)this.game).stopTimer(this,2);
                                            ((GameScreen)this.game).startTimer(this,4,50);
                                        }
                                        break;
                                }
                            }
                            break;
                        case 3:
                            // With three monsters the chain is 0 to 1 to 2, skipping dead ones,
                            // then back to SELECT. Example: unit 1 dead and unit 2 alive turns
                            // subIndex 0 into 2, and unit 2's strike then returns to SELECT.
                            if(this.turnSide==SIDE_PLAYER){
                                switch(this.subIndex){
                                    case 0:
                                        if(this.actionPending){
                                            if(this.game.curStage.playerSprite.isAlive()){
                                                if(((Monster)this.units.elementAt(this.subIndex+1)).isAlive()){
                                                    this.subIndex++;
                                                }else if(((Monster)this.units.elementAt(this.subIndex+2)).isAlive()){
                                                    // A fallen middle beast passes the turn to the last one.
                                                    this.subIndex+=2;
                                                }else{
                                                    this.state=STATE_SELECT;
                                                }
                                            }else{
                                                this.playerDefeated=true;
                                                this.state=STATE_RESULT;
                                            }
                                            this.actionPending=false;
                                            ((GameScreen)this.game).stopTimer(this,2);
                                            ((GameScreen)this.game).startTimer(this,4,50);
                                        }
                                        break;
                                    case 1:
                                        if(this.actionPending){
                                            if(this.game.curStage.playerSprite.isAlive()){
                                                if(((Monster)this.units.elementAt(this.subIndex+1)).isAlive()){
                                                    this.subIndex++;
                                                }else{
                                                    this.state=STATE_SELECT;
                                                }
                                            }else{
                                                this.playerDefeated=true;
                                                this.state=STATE_RESULT;
                                            }
                                            this.actionPending=false;
                                            ((GameScreen)this.game).stopTimer(this,2);
                                            ((GameScreen)this.game).startTimer(this,4,50);
                                        }
                                        break;
                                    case 2:
                                        if(this.actionPending){
                                            if(this.game.curStage.playerSprite.isAlive()){
                                                this.state=STATE_SELECT;
                                            }else{
                                                this.playerDefeated=true;
                                                this.state=STATE_RESULT;
                                            }
                                            this.actionPending=false;
                                            ((GameScreen)this.game).stopTimer(this,2);
                                            ((GameScreen)this.game).startTimer(this,4,50);
                                        }
                                        break;
                                }
                            }
                            break;
                    }
                }
                break;
            case 4: // 控制入场与菜单
                // Timer 4 drives the phase machine every 50 ms. WAIT lasts exactly one tick, so
                // the first tick after loadImages opens the command menu.
                if(this.state==STATE_WAIT){
                    this.state=STATE_SELECT;
                }else if(this.state==STATE_SELECT){
                    // Every SELECT tick re-asserts SIDE_ENEMY, which is what lets handleKey accept
                    // commands. Once a player animation has finished, it checks the field and
                    // either passes the turn to the first living monster or ends the battle.
                    this.turnSide=SIDE_ENEMY;
                    if(this.actionPending){
                        checkAllDefeated();
                        if(!this.allDefeated){
                            this.state=STATE_ACTION;
                            this.turnSide=SIDE_PLAYER;
                            // findReadyUnit may also move targetIndex off a dead monster in the
                            // two- and three-monster layouts.
                            this.subIndex=findReadyUnit();
                        }else{
                            this.state=STATE_RESULT;
                        }
                        this.actionPending=false;
                    }
                }else if(this.state==STATE_ACTION){
                    // In ACTION the monster at subIndex starts its strike: timer 1 plays the
                    // effect at 100 ms, twice the player's 50 ms, timer 2 waits for it to end, and
                    // timer 4 stops until timer 2 restarts it. Nothing starts while that monster
                    // is dead.
                    switch(this.units.size()){
                        case 1:
                            if(this.turnSide==SIDE_PLAYER){
                                if(((Actor)this.units.elementAt(this.subIndex)).isAlive()){
                                    ((GameScreen)this.game).startTimer(this,1,100);
                                    ((GameScreen)this.game).startTimer(this,2,50);
                                    ((GameScreen)this.game).stopTimer(this,4);
                                    this.actionDone=true;
                                }
                            }
                            break;
                        case 2:
                            if(this.turnSide==SIDE_PLAYER&&this.subIndex<this.units.size()){
                                if(((Actor)this.units.elementAt(this.subIndex)).isAlive()){
                                    ((GameScreen)this.game).startTimer(this,1,100);
                                    ((GameScreen)this.game).startTimer(this,2,50);
                                    ((GameScreen)this.game).stopTimer(this,4);
                                    this.actionDone=true;
                                }
                            }
                            break;
                        case 3:
                            if(this.turnSide==SIDE_PLAYER&&this.subIndex<this.units.size()){
                                if(((Actor)this.units.elementAt(this.subIndex)).isAlive()){
                                    ((GameScreen)this.game).startTimer(this,1,100);
                                    ((GameScreen)this.game).startTimer(this,2,50);
                                    ((GameScreen)this.game).stopTimer(this,4);
                                    this.actionDone=true;
                                }
                            }
                            break;
                    }
                }else if(this.state==STATE_RESULT){
                    // RESULT schedules the payout 10 ms later on a one-shot timer and stops timer
                    // 4, so timer 5 fires once per battle end.
                    this.game.startOneShotTimer(this,5,10);
                    ((GameScreen)this.game).stopTimer(this,4);
                }
                break;
            case 5: // 战斗结束奖励
                // A loss grants nothing. grantRewards reads stageId, so it relies on firing before
                // the confirm key's resetBattle sets stageId to 0.
                if(!this.playerDefeated){
                    grantRewards();
                }
                break;
        }
    }

    /**
     * Opens a battle for the current stageId, which must already be set; targetMode, read by draw
     * to choose a layout, is not set here either. It ends in STATE_WAIT with timers 0 and 4
     * running.
     */
    public final void loadImages(){
        // 通用场景资源
        try{
            this.cursorImage=Image.createImage("/res/xuanze.png");
            this.energyImage=Image.createImage("/res/nengli.png");
            this.portraitImage=Image.createImage("/res/touxiang.png");
            if(this.game.menuImage1==null)this.game.menuImage1=Image.createImage("/res/water.png");
            if(this.game.menuImage2==null)this.game.menuImage2=Image.createImage("/res/fire.png");
            this.yuwenAttackImage=Image.createImage("/res/gongji_yuwen.png");
            this.iconImage=Image.createImage("/res/tubiao.png");
        }catch(IOException ioe){
            ioe.printStackTrace();
        }
        // commandIconSprite has five tiles, one per command counted in menuCount; the water and
        // fire sheets go into game.buttonFrames and game.menuChoice, which draw uses for the two
        // spell effects.
        this.commandIconSprite=new TileSet(this.energyImage,5,1);
        this.game.buttonFrames=new TileSet(this.game.menuImage1,2,1);
        this.game.menuChoice=new TileSet(this.game.menuImage2,2,1);
        this.yuwenAttackSprite=new TileSet(this.yuwenAttackImage,2,1);
        this.iconSprite=new TileSet(this.iconImage,2,1);
        // The map position is saved before it is overwritten so resetBattle can put it back; draw
        // also re-applies 132,50 on every frame of SELECT and ACTION.
        savedPlayerX=this.game.curStage.playerSprite.posX;
        savedPlayerY=this.game.curStage.playerSprite.posY;
        this.game.curStage.playerSprite.posX=132;
        this.game.curStage.playerSprite.posY=50;
        // 战斗期间使用的动画帧
        this.game.curStage.playerSprite.frames=new int[]{3,4,5};
        this.game.curStage.playerSprite.frameCount=1;
        this.game.curStage.playerSprite.visible=true;

        // 非关卡 10 时清除待处理的场景
        if(stageId!=10){
            pendingStage=-1;
        }
        // 根据关卡配置创建/初始化单位
        switch(stageId){
            case 1:
                try{
                    this.wolfImage=Image.createImage("/res/yelang.png");
                    this.wolfAttackImage=Image.createImage("/res/gongji_lang.png");
                }catch(IOException ioe){
                    ioe.printStackTrace();
                }
                this.wolfSprite=new TileSet(this.wolfImage,3,1);
                this.wolfAttackSprite=new TileSet(this.wolfAttackImage,2,1);
                // The array is created only when null; resetBattle nulls it, so after a reset the
                // length comes from this stage alone.
                if(this.wolves==null)this.wolves=new Monster[1];
                for(int i=0;i<1;i++){
                    this.wolves[0]=new Monster("野狼",this.wolfSprite);
                    this.wolves[0].frames=new int[]{0,1,2};
                    this.wolves[0].frameCount=3;
                    this.wolves[0].posX=22;
                    this.wolves[0].posY=55;
                    this.wolves[0].visible=true;
                }
                this.unitCount=1;
                break;
            case 2:
                try{
                    this.tigerImage=Image.createImage("/res/laohu.png");
                    this.tigerAttackImage=Image.createImage("/res/gongji_hu.png");
                }catch(IOException ioe){
                    ioe.printStackTrace();
                }
                this.tigerSprite=new TileSet(this.tigerImage,3,1);
                this.tigerAttackSprite=new TileSet(this.tigerAttackImage,2,1);
                if(this.tigers==null)this.tigers=new Monster[1];
                for(int i=0;i<1;i++){
                    this.tigers[0]=new Monster("老虎",this.tigerSprite);
                    this.tigers[0].frames=new int[]{0,1,2};
                    this.tigers[0].frameCount=3;
                    this.tigers[0].posX=10;
                    this.tigers[0].posY=50;
                    this.tigers[0].visible=true;
                }
                this.unitCount=1;
                break;
            case 3:
                try{
                    this.wolfImage=Image.createImage("/res/yelang.png");
                    this.wolfAttackImage=Image.createImage("/res/gongji_lang.png");
                }catch(IOException ioe){
                    ioe.printStackTrace();
                }
                this.wolfSprite=new TileSet(this.wolfImage,3,1);
                this.wolfAttackSprite=new TileSet(this.wolfAttackImage,2,1);
                // Two wolves on the top and middle rows, y 15 and 55.
                if(this.wolves==null)this.wolves=new Monster[2];
                for(int i=0;i<2;i++){
                    this.wolves[i]=new Monster("野狼",this.wolfSprite);
                    this.wolves[i].frames=new int[]{0,1,2};
                    this.wolves[i].frameCount=3;
                    this.wolves[i].posX=22;
                    this.wolves[i].posY=15+40*i;
                    this.wolves[i].visible=true;
                }
                this.unitCount=2;
                break;
            case 4:
                try{
                    this.tigerImage=Image.createImage("/res/laohu.png");
                    this.tigerAttackImage=Image.createImage("/res/gongji_hu.png");
                }catch(IOException ioe){
                    ioe.printStackTrace();
                }
                this.tigerSprite=new TileSet(this.tigerImage,3,1);
                this.tigerAttackSprite=new TileSet(this.tigerAttackImage,2,1);
                if(this.tigers==null)this.tigers=new Monster[2];
                for(int i=0;i<2;i++){
                    this.tigers[i]=new Monster("老虎",this.tigerSprite);
                    this.tigers[i].frames=new int[]{0,1,2};
                    this.tigers[i].frameCount=3;
                    this.tigers[i].posX=10;
                    this.tigers[i].posY=10+40*i;
                    this.tigers[i].visible=true;
                }
                this.unitCount=2;
                break;
            case 5:
                try{
                    this.wolfImage=Image.createImage("/res/yelang.png");
                    this.wolfAttackImage=Image.createImage("/res/gongji_lang.png");
                    this.tigerImage=Image.createImage("/res/laohu.png");
                    this.tigerAttackImage=Image.createImage("/res/gongji_hu.png");
                }catch(IOException ioe){
                    ioe.printStackTrace();
                }
                this.wolfSprite=new TileSet(this.wolfImage,3,1);
                this.wolfAttackSprite=new TileSet(this.wolfAttackImage,2,1);
                this.tigerSprite=new TileSet(this.tigerImage,3,1);
                this.tigerAttackSprite=new TileSet(this.tigerAttackImage,2,1);
                // One wolf on the top row and one tiger below it at y 50; buildTurnQueue adds the
                // wolf first, so subIndex 0 is the wolf and 1 the tiger, which is how draw picks
                // their effects.
                if(this.wolves==null)this.wolves=new Monster[1];
                for(int i=0;i<1;i++){
                    this.wolves[0]=new Monster("野狼",this.wolfSprite);
                    this.wolves[0].frames=new int[]{0,1,2};
                    this.wolves[0].frameCount=3;
                    this.wolves[0].posX=22;
                    this.wolves[0].posY=15;
                    this.wolves[0].visible=true;
                }
                if(this.tigers==null)this.tigers=new Monster[1];
                for(int i=0;i<1;i++){
                    this.tigers[0]=new Monster("老虎",this.tigerSprite);
                    this.tigers[0].frames=new int[]{0,1,2};
                    this.tigers[0].frameCount=3;
                    this.tigers[0].posX=10;
                    this.tigers[0].posY=50;
                    this.tigers[0].visible=true;
                }
                this.unitCount=2;
                break;
            case 6:
                try{
                    this.wolfImage=Image.createImage("/res/yelang.png");
                    this.wolfAttackImage=Image.createImage("/res/gongji_lang.png");
                }catch(IOException ioe){
                    ioe.printStackTrace();
                }
                this.wolfSprite=new TileSet(this.wolfImage,3,1);
                this.wolfAttackSprite=new TileSet(this.wolfAttackImage,2,1);
                if(this.wolves==null)this.wolves=new Monster[3];
                for(int i=0;i<3;i++){
                    this.wolves[i]=new Monster("野狼",this.wolfSprite);
                    this.wolves[i].frames=new int[]{0,1,2};
                    this.wolves[i].frameCount=3;
                    this.wolves[i].posX=22;
                    this.wolves[i].posY=15+40*i;
                    this.wolves[i].visible=true;
                }
                this.unitCount=3;
                break;
            case 7:
                try{
                    this.tigerImage=Image.createImage("/res/laohu.png");
                    this.tigerAttackImage=Image.createImage("/res/gongji_hu.png");
                }catch(IOException ioe){
                    ioe.printStackTrace();
                }
                this.tigerSprite=new TileSet(this.tigerImage,3,1);
                this.tigerAttackSprite=new TileSet(this.tigerAttackImage,2,1);
                if(this.tigers==null)this.tigers=new Monster[3];
                for(int i=0;i<3;i++){
                    this.tigers[i]=new Monster("老虎",this.tigerSprite);
                    this.tigers[i].frames=new int[]{0,1,2};
                    this.tigers[i].frameCount=3;
                    this.tigers[i].posX=10;
                    this.tigers[i].posY=10+40*i;
                    this.tigers[i].visible=true;
                }
                this.unitCount=3;
                break;
            case 8:
                try{
                    this.wolfImage=Image.createImage("/res/yelang.png");
                    this.wolfAttackImage=Image.createImage("/res/gongji_lang.png");
                    this.tigerImage=Image.createImage("/res/laohu.png");
                    this.tigerAttackImage=Image.createImage("/res/gongji_hu.png");
                }catch(IOException ioe){
                    ioe.printStackTrace();
                }
                this.wolfSprite=new TileSet(this.wolfImage,3,1);
                this.wolfAttackSprite=new TileSet(this.wolfAttackImage,2,1);
                this.tigerSprite=new TileSet(this.tigerImage,3,1);
                this.tigerAttackSprite=new TileSet(this.tigerAttackImage,2,1);
                // Two wolves at y 15 and 55 and a tiger at 90, queued in that order, so the tiger
                // is unit 2.
                if(this.wolves==null)this.wolves=new Monster[2];
                for(int i=0;i<2;i++){
                    this.wolves[i]=new Monster("野狼",this.wolfSprite);
                    this.wolves[i].frames=new int[]{0,1,2};
                    this.wolves[i].frameCount=3;
                    this.wolves[i].posX=22;
                    this.wolves[i].posY=15+40*i;
                    this.wolves[i].visible=true;
                }
                if(this.tigers==null)this.tigers=new Monster[1];
                for(int i=0;i<1;i++){
                    this.tigers[0]=new Monster("老虎",this.tigerSprite);
                    this.tigers[0].frames=new int[]{0,1,2};
                    this.tigers[0].frameCount=3;
                    this.tigers[0].posX=10;
                    this.tigers[0].posY=90;
                    this.tigers[0].visible=true;
                }
                this.unitCount=3;
                break;
            case 9:
                try{
                    this.wolfImage=Image.createImage("/res/yelang.png");
                    this.wolfAttackImage=Image.createImage("/res/gongji_lang.png");
                    this.tigerImage=Image.createImage("/res/laohu.png");
                    this.tigerAttackImage=Image.createImage("/res/gongji_hu.png");
                }catch(IOException ioe){
                    ioe.printStackTrace();
                }
                this.wolfSprite=new TileSet(this.wolfImage,3,1);
                this.wolfAttackSprite=new TileSet(this.wolfAttackImage,2,1);
                this.tigerSprite=new TileSet(this.tigerImage,3,1);
                this.tigerAttackSprite=new TileSet(this.tigerAttackImage,2,1);
                // One wolf at y 15 and two tigers at 50 and 90; unit 0 is the wolf and units 1 and
                // 2 are tigers.
                if(this.wolves==null)this.wolves=new Monster[1];
                for(int i=0;i<1;i++){
                    this.wolves[0]=new Monster("野狼",this.wolfSprite);
                    this.wolves[0].frames=new int[]{0,1,2};
                    this.wolves[0].frameCount=3;
                    this.wolves[0].posX=22;
                    this.wolves[0].posY=15;
                    this.wolves[0].visible=true;
                }
                if(this.tigers==null)this.tigers=new Monster[2];
                for(int i=0;i<2;i++){
                    this.tigers[i]=new Monster("老虎",this.tigerSprite);
                    this.tigers[i].frames=new int[]{0,1,2};
                    this.tigers[i].frameCount=3;
                    this.tigers[i].posX=10;
                    this.tigers[i].posY=50+40*i;
                    this.tigers[i].visible=true;
                }
                this.unitCount=3;
                break;
            case 10:
                try{
                    this.houImage=Image.createImage("/res/hou.png");
                    this.houAttackImage=Image.createImage("/res/gongji_hou.png");
                }catch(IOException ioe){
                    ioe.printStackTrace();
                }
                this.houSprite=new TileSet(this.houImage,3,1);
                this.houAttackSprite=new TileSet(this.houAttackImage,2,1);
                // Boss monsters are created only when null and otherwise reused, with frames,
                // position and visibility set again each battle; resetBattle nulls them too.
                if(this.houMonster==null)this.houMonster=new Monster("猿猴王",this.houSprite);
                this.houMonster.frames=new int[]{0,1,2};
                this.houMonster.frameCount=3;
                this.houMonster.posX=20;
                this.houMonster.posY=45;
                this.houMonster.visible=true;
                this.unitCount=1;
                break;
            case 11:
                try{
                    this.moshou1Image=Image.createImage("/res/moshou1.png");
                    this.moshou12Image=Image.createImage("/res/moshou12.png");
                    this.attack1Image=Image.createImage("/res/gongji1.png");
                }catch(IOException ioe){
                    ioe.printStackTrace();
                }
                // Stages 11–14 use one-column body sheets, so each boss shows the single frame 0.
                this.moshou1Sprite=new TileSet(this.moshou1Image,1,1);
                this.attack1Sprite=new TileSet(this.attack1Image,2,1);
                if(this.moshou1Monster==null)this.moshou1Monster=new Monster("人面兽",this.moshou1Sprite);
                this.moshou1Monster.frames=new int[]{0};
                this.moshou1Monster.frameCount=1;
                this.moshou1Monster.posX=5;
                this.moshou1Monster.posY=35;
                this.moshou1Monster.visible=true;
                this.unitCount=1;
                break;
            case 12:
                try{
                    this.moshou2Image=Image.createImage("/res/moshou2.png");
                    this.moshou22Image=Image.createImage("/res/moshou22.png");
                    this.attack2Image=Image.createImage("/res/gongji2.png");
                }catch(IOException ioe){
                    ioe.printStackTrace();
                }
                this.moshou2Sprite=new TileSet(this.moshou2Image,1,1);
                this.attack2Sprite=new TileSet(this.attack2Image,2,1);
                if(this.moshou2Monster==null)this.moshou2Monster=new Monster("兕",this.moshou2Sprite);
                this.moshou2Monster.frames=new int[]{0};
                this.moshou2Monster.frameCount=1;
                this.moshou2Monster.posX=5;
                this.moshou2Monster.posY=30;
                this.moshou2Monster.visible=true;
                this.unitCount=1;
                break;
            case 13:
                try{
                    this.moshou3Image=Image.createImage("/res/moshou3.png");
                    this.moshou32Image=Image.createImage("/res/moshou32.png");
                    this.attack3Image=Image.createImage("/res/gongji3.png");
                }catch(IOException ioe){
                    ioe.printStackTrace();
                }
                this.moshou3Sprite=new TileSet(this.moshou3Image,1,1);
                this.attack3Sprite=new TileSet(this.attack3Image,2,1);
                if(this.moshou3Monster==null)this.moshou3Monster=new Monster("道吼",this.moshou3Sprite);
                this.moshou3Monster.frames=new int[]{0};
                this.moshou3Monster.frameCount=1;
                this.moshou3Monster.posX=5;
                this.moshou3Monster.posY=30;
                this.moshou3Monster.visible=true;
                this.unitCount=1;
                break;
            case 14:
                try{
                    this.moshou4Image=Image.createImage("/res/moshou4.png");
                    this.moshou42Image=Image.createImage("/res/moshou42.png");
                    this.attack4Image=Image.createImage("/res/gongji4.png");
                }catch(IOException ioe){
                    ioe.printStackTrace();
                }
                this.moshou4Sprite=new TileSet(this.moshou4Image,1,1);
                this.attack4Sprite=new TileSet(this.attack4Image,2,1);
                if(this.moshou4Monster==null)this.moshou4Monster=new Monster("地翼魔",this.moshou4Sprite);
                this.moshou4Monster.frames=new int[]{0};
                this.moshou4Monster.frameCount=1;
                this.moshou4Monster.posX=5;
                this.moshou4Monster.posY=30;
                this.moshou4Monster.visible=true;
                this.unitCount=1;
                break;
        }
        // Order matters: buildTurnQueue needs the monsters built above, and setupRewards comes
        // after it so its level reads see monsters that have their stats for this battle.
        this.menuCount=5;
        this.visible=true;
        buildTurnQueue();
        this.subIndex=0;
        this.noMagicFlag=false;
        this.playerDefeated=false;
        this.actionPending=false;
        setupRewards();
        // STATE_WAIT keeps handleKey idle and makes draw show only the frame and the stats until
        // the first timer-4 tick; timer 0 polls for a cleared field every 500 ms.
        this.state=STATE_WAIT;
        ((GameScreen)this.game).startTimer(this,0,500);
        ((GameScreen)this.game).startTimer(this,4,50);
    }

    /**
     * Tears down the battle. It hides the screen, drops all images, sprites and monsters, empties
     * units, restores the saved position, clears stageId, targetMode and the four hit flags, and stops
     * timers 0 and 4.
     */
    private void resetBattle(){
        this.visible=false;
        this.noMagicFlag=false;
        this.invalidTargetFlag=false;
        this.game.curStage.playerSprite.frameCount=1;
        this.game.cursorRet=0;
        this.cursorImage=null;
        this.iconImage=null;
        this.energyImage=null;
        this.portraitImage=null;
        this.yuwenAttackImage=null;
        this.game.menuImage1=null;
        this.game.menuImage2=null;
        this.wolfImage=null;
        this.tigerImage=null;
        this.houImage=null;
        this.wolfAttackImage=null;
        this.tigerAttackImage=null;
        this.houAttackImage=null;
        this.moshou1Image=null;
        this.moshou2Image=null;
        this.moshou3Image=null;
        this.moshou4Image=null;
        this.moshou12Image=null;
        this.moshou22Image=null;
        this.moshou32Image=null;
        this.moshou42Image=null;
        this.attack1Image=null;
        this.attack2Image=null;
        this.attack3Image=null;
        this.attack4Image=null;
        this.commandIconSprite=null;
        this.wolfSprite=null;
        this.tigerSprite=null;
        this.houSprite=null;
        this.game.buttonFrames=null;
        this.game.menuChoice=null;
        this.yuwenAttackSprite=null;
        this.wolfAttackSprite=null;
        this.tigerAttackSprite=null;
        this.houAttackSprite=null;
        this.moshou1Sprite=null;
        this.moshou2Sprite=null;
        this.moshou3Sprite=null;
        this.moshou4Sprite=null;
        this.attack1Sprite=null;
        this.attack2Sprite=null;
        this.attack3Sprite=null;
        this.attack4Sprite=null;
        this.wolves=null;
        this.tigers=null;
        this.houMonster=null;
        this.moshou1Monster=null;
        this.moshou2Monster=null;
        this.moshou3Monster=null;
        this.moshou4Monster=null;
        // With units empty, checkAllDefeated counts 0 dead of 0 and would report a win; the
        // stopTimer calls at the end of this method keep timer 0 from doing so.
        this.units.removeAllElements();
        this.cursorIndex=0;
        this.targetIndex=0;
        if(this.game.curStage!=null){
            this.game.curStage.playerSprite.posX=savedPlayerX;
            this.game.curStage.playerSprite.posY=savedPlayerY;
        }
        this.targetMode=0;
        this.stageId=0;
        this.game.curStage.mapInfo.hitElevenFlag=false;
        this.game.curStage.mapInfo.hitTenFlag=false;
        this.game.curStage.mapInfo.hitFifteenFlag=false;
        this.game.curStage.mapInfo.hitThirtyFlag=false;
        ((GameScreen)this.game).stopTimer(this,0);
        ((GameScreen)this.game).stopTimer(this,4);
    }

    /**
     * Paints a full frame: border, divider, command bar and the player's HP and MP on every
     * visible frame, then the parts for the current state. Negative hp or mp is shown as 0 while
     * the real values stay untouched.
     */
    public final void draw(Graphics g,int ticks){
        if(!this.visible)return;
        g.setColor(0xB7D7DF);
        g.fillRect(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
        g.setColor(0x2F635F);
        g.fillRect(2,2,GameScreen.screenWidth-4,GameScreen.screenHeight-4);
        g.setColor(0xB7D7DF);
        g.fillRect(2,135,GameScreen.screenWidth,2);
        // Icon i sits at x = 27+24i (27, 51, 75, 99, 123) and the cursor image at 25+24i, 2 px
        // left of it, so cursorIndex and icon index line up.
        for(int i=0;i<this.menuCount;i++){
            this.commandIconSprite.drawTile(g,i,27+i*24,178);
        }
        g.drawImage(this.portraitImage,13,141,0);
        g.setColor(0xFFF601);
        g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
        int cur=this.game.curStage.playerSprite.getHp();
        int max=this.game.curStage.playerSprite.getMaxHp();
        if(cur<0)cur=0;
        int mcur=this.game.curStage.playerSprite.getMp();
        int mmax=this.game.curStage.playerSprite.getMaxMp();
        if(mcur<0)mcur=0;
        g.drawString("体力:"+cur+"/"+max,46,138,0);
        g.drawString("魔力:"+mcur+"/"+mmax,46,156,0);
        if(this.state==STATE_WAIT){
            // 等待阶段, 不绘制内容
        }else if(this.state==STATE_SELECT){
            // The player is pinned to 132,50 on every SELECT and ACTION frame, overriding anything
            // that moved it.
            this.game.curStage.playerSprite.posX=132;
            this.game.curStage.playerSprite.posY=50;
            this.game.curStage.playerSprite.draw(g,ticks);
            drawDamage(g);
            // Single-monster layouts force targetIndex to 1 so the arrow and effects sit on the
            // middle row, arrow y = 20+40*1 = 60; applyAttack and previewDamage read unit 0
            // directly in that mode, so this value does not pick the target.
            switch(this.targetMode){
                case 1: // 单怪
                    drawOneMonster(g,ticks);
                    this.targetIndex=1;
                    this.iconSprite.drawTile(g,1,80,20+40*this.targetIndex);
                    break;
                case 2: // 双怪
                    drawTwoMonsters(g,ticks);
                    this.iconSprite.drawTile(g,1,80,20+40*this.targetIndex);
                    break;
                case 3: // 三怪
                    drawThreeMonsters(g,ticks);
                    this.iconSprite.drawTile(g,1,80,20+40*this.targetIndex);
                    break;
            }
            g.drawImage(this.cursorImage,25+this.cursorIndex*24,176,0);
            // The player's effect is drawn only between confirm and the end of timer 1
            // (actionDone) and never on frame 0. The yuwen effect slides left, x =
            // 100-25*animFrame, 75 at frame 1 and 0 at frame 4; water and fire alternate their two
            // tiles on flipFlag at y = 40*targetIndex-20.
            if(this.turnSide==SIDE_ENEMY&&this.actionDone){
                switch(this.cursorIndex){
                    case 0:
                        if(this.yuwenAttackImage!=null&&this.animFrame!=0){
                            this.yuwenAttackSprite.drawTile(g,0,100-this.animFrame*25,10+40*this.targetIndex);
                            if(this.animFrame==2||this.animFrame==4){
                                this.yuwenAttackSprite.drawTile(g,1,100-this.animFrame*15,10+40*this.targetIndex);
                            }
                        }
                        break;
                    case 1:
                        if(this.game.buttonFrames!=null&&this.animFrame!=0){
                            if(this.flipFlag){
                                this.game.buttonFrames.drawTile(g,0,20,40*this.targetIndex-20);
                            }else{
                                this.game.buttonFrames.drawTile(g,1,20,40*this.targetIndex-20);
                            }
                        }
                        break;
                    case 2:
                        if(this.game.menuChoice!=null&&this.animFrame!=0){
                            if(this.flipFlag){
                                this.game.menuChoice.drawTile(g,0,0,40*this.targetIndex-20);
                            }else{
                                this.game.menuChoice.drawTile(g,1,0,40*this.targetIndex-20);
                            }
                        }
                        break;
                }
            }
            // Only one message box is shown at a time and noMagicFlag takes precedence; both boxes
            // cover y 113 to 134, just above the divider at 135.
            if(this.noMagicFlag){
                g.setColor(0x573B1F);
                g.fillRect(2,113,172,22);
                g.setColor(0xF7EFBF);
                g.fillRect(3,114,170,20);
                g.setColor(0);
                g.drawString("魔力少，无法使用魔法",5,115,0);
            }else if(this.invalidTargetFlag){
                g.setColor(0x573B1F);
                g.fillRect(2,113,172,22);
                g.setColor(0xF7EFBF);
                g.fillRect(3,114,170,20);
                g.setColor(0);
                g.drawString("对敌攻击无效。",5,115,0);
            }
        }else if(this.state==STATE_ACTION){
            this.game.curStage.playerSprite.posX=132;
            this.game.curStage.playerSprite.posY=50;
            this.game.curStage.playerSprite.draw(g,ticks);
            switch(this.targetMode){
                case 1:
                    drawOneMonster(g,ticks);
                    this.iconSprite.drawTile(g,0,110,60);
                    break;
                case 2:
                    drawTwoMonsters(g,ticks);
                    this.iconSprite.drawTile(g,0,110,60);
                    break;
                case 3:
                    drawThreeMonsters(g,ticks);
                    this.iconSprite.drawTile(g,0,110,60);
                    break;
            }
            // Monster effects are chosen by stage and, in mixed stages, by subIndex, which follows
            // the unit order from buildTurnQueue (stage 8: wolf, wolf, tiger; stage 9: wolf,
            // tiger, tiger). The yuwenAttackImage check gates all of them, so none is painted
            // while releaseImages has dropped the shared art.
            if(this.turnSide==SIDE_PLAYER&&this.actionDone){
                if(this.yuwenAttackImage!=null&&this.animFrame!=0){
                    switch(this.stageId){
                        case 1:
                            paintWolfAttack(g);
                            break;
                        case 2:
                            paintTigerAttack(g);
                            break;
                        case 3:
                            paintWolfAttack(g);
                            break;
                        case 4:
                            paintTigerAttack(g);
                            break;
                        case 5:
                            // Stage 5 queues the wolf first, so subIndex 0 paints the wolf effect
                            // and 1 the tiger effect.
                            if(this.subIndex==0){
                                paintWolfAttack(g);
                            }else if(this.subIndex==1){
                                paintTigerAttack(g);
                            }
                            break;
                        case 6:
                            paintWolfAttack(g);
                            break;
                        case 7:
                            paintTigerAttack(g);
                            break;
                        case 8:
                            if(this.subIndex==0||this.subIndex==1){
                                paintWolfAttack(g);
                            }else if(this.subIndex==2){
                                paintTigerAttack(g);
                            }
                            break;
                        case 9:
                            if(this.subIndex==0){
                                paintWolfAttack(g);
                            }else if(this.subIndex==1||this.subIndex==2){
                                paintTigerAttack(g);
                            }
                            break;
                        case 10:
                            paintHouAttack(g);
                            break;
                        case 11:
                            paintAttack1(g);
                            break;
                        case 12:
                            paintAttack2(g);
                            break;
                        case 13:
                            paintAttack3(g);
                            break;
                        case 14:
                            paintAttack4(g);
                            break;
                    }
                }
            }
        }else if(this.state==STATE_RESULT){
            // The result box sits inside the border; a win reads the static rewards that
            // setupRewards set, while boss stages 10–14 print fixed equipment lines instead of
            // rewardItem.
            g.setColor(0x573B1F);
            g.fillRect(10,10,156,117);
            g.setColor(0xF7EFBF);
            g.fillRect(11,11,154,115);
            g.setColor(0);
            // Defeat needs the confirm key, which resets the battle and goes to the title.
            if(this.playerDefeated){
                g.drawString("战斗结果：",50,20,0);
                g.drawString("宇文死亡。",50,40,0);
                g.drawString("游戏结束！",50,60,0);
                g.drawString("按确定或5键",40,80,0);
                g.drawString("返回主菜单。",40,100,0);
            }else{
                if(this.stageId==10){
                    g.drawString("物品：还魂草x1",20,14,0);
                    g.drawString("装备：青铜剑 青铜甲",20,32,0);
                }else if(this.stageId==11){
                    g.drawString("宇文胜利！",50,14,0);
                    g.drawString("装备:寒铁剑 寒铁甲",20,32,0);
                }else if(this.stageId==12){
                    g.drawString("宇文胜利！",50,14,0);
                    g.drawString("装备:黄金剑 黄金甲",20,32,0);
                }else if(this.stageId==13){
                    g.drawString("宇文胜利！",50,14,0);
                    g.drawString("装备:白金剑 白金甲",20,32,0);
                }else if(this.stageId==14){
                    g.drawString("宇文胜利！",50,14,0);
                    g.drawString("装备:轩辕剑 天蚕甲",20,32,0);
                }else{
                    g.drawString("宇文胜利！",50,14,0);
                    // Item.getItemName maps rewardItem to a display name; an empty name selects
                    // the no-item line.
                    new Item();
                    String itemName=Item.getItemName(rewardItem);
                    if(itemName.equals(""))
                        g.drawString("物品：没有得到物品",20,32,0);
                    else
                        g.drawString("物品："+itemName+"x"+rewardCount,20,32,0);
                }
                g.drawString("经验："+rewardExp,20,50,0);
                g.drawString("属性点数："+rewardAttr+"点",20,68,0);
                // The message stays until confirm clears levelUp.
                if(this.game.curStage.playerSprite.levelUp){
                    g.drawString("恭喜你升级了！",20,86,0);
                }
                g.drawString("按确定或5键继续。",20,104,0);
            }
        }
    }

    /**
     * Ignores keyCode and reads the pressed-key bits from GameScreen.keyState. Each branch tests
     * two alternative bits for the same action, and only the first matching branch in the chain
     * runs.
     */
    public final void handleKey(int keyCode){
        if(!this.visible)return;
        int keys=((GameScreen)this.game).keyState;
        if(this.state==STATE_WAIT){
            // ignore
        }else if(this.state==STATE_SELECT){
            // This pair steps targetIndex back to the previous living monster, wrapping through
            // unitCount: with three units and targetIndex 0 it tries 2, then 1 if 2 is dead. It
            // works only with more than one unit and only before a command is confirmed.
            if((keys&0x00000002)!=0||(keys&0x00100000)!=0){
                if(this.turnSide==SIDE_ENEMY&&!this.actionDone&&this.units.size()>1){
                    do{
                        this.targetIndex=this.targetIndex>0?this.targetIndex-1:this.unitCount-1;
                    }while(!((Monster)this.units.elementAt(this.targetIndex)).isAlive());
                }
                if(this.noMagicFlag){
                    this.noMagicFlag=false;
                    return;
                }
            }else if((keys&0x00000040)!=0||(keys&0x04000000)!=0){
                if(this.turnSide==SIDE_ENEMY&&!this.actionDone&&this.units.size()>1){
                    do{
                        this.targetIndex=(this.targetIndex+1)%this.unitCount;
                    }while(!((Monster)this.units.elementAt(this.targetIndex)).isAlive());
                }
                if(this.noMagicFlag){
                    this.noMagicFlag=false;
                    return;
                }
            }else if((keys&0x00000004)!=0||(keys&0x00400000)!=0){
                if(this.turnSide==SIDE_ENEMY&&!this.actionDone){
                    this.cursorIndex=this.cursorIndex>0?this.cursorIndex-1:this.menuCount-1;
                }
                if(this.noMagicFlag){
                    this.noMagicFlag=false;
                }
                if(this.invalidTargetFlag){
                    this.invalidTargetFlag=false;
                    return;
                }
            }else if((keys&0x00000020)!=0||(keys&0x01000000)!=0){
                if(this.turnSide==SIDE_ENEMY&&!this.actionDone){
                    this.cursorIndex=(this.cursorIndex+1)%this.menuCount;
                }
                if(this.noMagicFlag){
                    this.noMagicFlag=false;
                }
                if(this.invalidTargetFlag){
                    this.invalidTargetFlag=false;
                    return;
                }
            }else if((keys&0x00000100)!=0||(keys&0x00800000)!=0){
                // Commands are taken only in the player's phase and only while no animation is
                // running, which also keeps previewDamage and applyAttack on their SELECT branch
                // with turnSide at SIDE_ENEMY.
                if(this.turnSide!=SIDE_ENEMY||this.actionDone){
                    return;
                }
                switch(this.cursorIndex){
                    // A plain attack always starts, even against a dead target; previewDamage and
                    // applyAttack then skip the damage because the target is not alive.
                    case 0:  // 普通攻击
                        ((GameScreen)this.game).startTimer(this,1,50);
                        this.actionDone=true;
                        previewDamage();
                        break;
                    case 1:  // 水系魔法
                        // Water needs a living target and mp of at least 30% of max, rounded down:
                        // maxMp 90 needs 27. Failing either check raises noMagicFlag instead of
                        // starting timer 1. The single layout checks unit 0, the others the unit
                        // at targetIndex.
                        if(this.targetMode==1){
                            if(((Monster)this.units.elementAt(0)).isAlive()&&(this.game.curStage.playerSprite.mp>=(this.game.curStage.playerSprite.getMaxMp()*30)/100)){
                                ((GameScreen)this.game).startTimer(this,1,50);
                                this.actionDone=true;
                                previewDamage();
                            }else{
                                this.noMagicFlag=true;
                            }
                        }else{
                            if(((Monster)this.units.elementAt(this.targetIndex)).isAlive()&&(this.game.curStage.playerSprite.mp>=(this.game.curStage.playerSprite.getMaxMp()*30)/100)){
                                ((GameScreen)this.game).startTimer(this,1,50);
                                this.actionDone=true;
                                previewDamage();
                            }else{
                                this.noMagicFlag=true;
                            }
                        }
                        break;
                    case 2:  // 火系魔法
                        // Fire works the same way with a 40% threshold: maxMp 90 needs 36.
                        if(this.targetMode==1){
                            if(((Monster)this.units.elementAt(0)).isAlive()&&(this.game.curStage.playerSprite.mp>=(this.game.curStage.playerSprite.getMaxMp()*40)/100)){
                                ((GameScreen)this.game).startTimer(this,1,50);
                                this.actionDone=true;
                                previewDamage();
                            }else{
                                this.noMagicFlag=true;
                            }
                        }else{
                            if(((Monster)this.units.elementAt(this.targetIndex)).isAlive()&&(this.game.curStage.playerSprite.mp>=(this.game.curStage.playerSprite.getMaxMp()*40)/100)){
                                ((GameScreen)this.game).startTimer(this,1,50);
                                this.actionDone=true;
                                previewDamage();
                            }else{
                                this.noMagicFlag=true;
                            }
                        }
                        break;
                    case 3:  // 打开菜单
                        // releaseImages frees the shared art before the character menu opens, and
                        // its goBack calls loadBaseImages to reload that same set.
                        GameMidlet.s_state=4;
                        releaseImages();
                        this.game.menu.menuMode=3;
                        this.game.menu.show();
                        break;
                    case 4:  // 离开战斗
                        // Leaving grants nothing: timer 5 is never scheduled on this path, and
                        // resetBattle stops timers 0 and 4.
                        resetBattle();
                        GameMidlet.s_state=1;
                        // enterPendingStage runs after resetBattle for a reason. resetBattle puts
                        // the player back at the saved map position, and enterPendingStage then
                        // overwrites that with 66,44 when a stage is pending. When pendingStage is
                        // -1 it does nothing and the restored position stands.
                        enterPendingStage();
                        break;
                }
            }
        }else if(this.state==STATE_RESULT){
            if((keys&0x00000100)!=0||(keys&0x00800000)!=0){
                // Defeat returns to the title through enterTitle. Victory returns to state 1.
                if(this.playerDefeated){
                    resetBattle();
                    this.game.enterTitle();
                    TitleMenuScreen.selected=0;
                    ((GameScreen)this.game).setState(3);
                    return;
                }else{
                    if(this.game.curStage.playerSprite.levelUp){
                        this.game.curStage.playerSprite.levelUp=false;
                    }
                    // This stage 10 check must run before resetBattle below. resetBattle sets
                    // stageId back to 0, so after it the map's monkey king would never be hidden.
                    if(this.stageId==10){
                        this.game.curStage.monsterSprite.active=false;
                        this.game.curStage.monsterSprite.visible=false;
                        this.game.paraDir=0;
                    }
                    resetBattle();
                    GameMidlet.s_state=1;
                }
            }
        }
    }

    // 攻击动画结束后结算伤害
    private void applyAttack(){
        // Called once at the end of each timer-1 animation. In SELECT it resolves the player's
        // command on the target; in ACTION it resolves a monster's strike on the player. A target
        // reaching hp 0 or less is marked dead and hidden, which timer 0 and timer 2 then read.
        if(this.state==STATE_SELECT){
            if(this.turnSide==SIDE_ENEMY&&this.cursorIndex==0){
                if(this.targetMode==1){
                    Monster target=(Monster)this.units.elementAt(0);
                    if(target.isAlive()){
                        // Bosses 10–14 use fixed attack powers 60, 100, 120, 150 and 180.
                        // previewDamage repeats the same table for the preview number, so the two
                        // must change together.
                        if(this.stageId==10){
                            this.lastDamage=this.game.curStage.playerSprite.getAttackDamage(60);
                        }else if(this.stageId==11){
                            this.lastDamage=this.game.curStage.playerSprite.getAttackDamage(100);
                        }else if(this.stageId==12){
                            this.lastDamage=this.game.curStage.playerSprite.getAttackDamage(120);
                        }else if(this.stageId==13){
                            this.lastDamage=this.game.curStage.playerSprite.getAttackDamage(150);
                        }else if(this.stageId==14){
                            this.lastDamage=this.game.curStage.playerSprite.getAttackDamage(180);
                        }else{
                            // Non-boss single monsters pass their own calcDefense to
                            // getAttackDamage, the parameter the boss branches above fill with a
                            // constant.
                            this.lastDamage=this.game.curStage.playerSprite.getAttackDamage(target.calcDefense());
                        }
                        target.hp-=this.lastDamage;
                        // A hit of 0 or less raises invalidTargetFlag so draw shows the no-effect
                        // box; a positive hit clears it.
                        if(this.lastDamage<=0){
                            this.invalidTargetFlag=true;
                        }else{
                            this.invalidTargetFlag=false;
                        }
                    }
                    if(target.hp<=0){
                        target.alive=false;
                        target.visible=false;
                    }
                }else{
                    // Multi-monster layouts hit the row chosen with targetIndex.
                    Monster target=(Monster)this.units.elementAt(this.targetIndex);
                    if(target.isAlive()){
                        this.lastDamage=this.game.curStage.playerSprite.getAttackDamage(target.calcDefense());
                        target.hp-=this.lastDamage;
                        if(this.lastDamage<=0){
                            this.invalidTargetFlag=true;
                        }else{
                            this.invalidTargetFlag=false;
                        }
                    }
                    if(target.hp<=0){
                        target.alive=false;
                        target.visible=false;
                    }
                }
            }else if(this.turnSide==SIDE_ENEMY&&this.cursorIndex==1){
                // The MP threshold is checked again here, at the end of the animation; if it no
                // longer holds, no damage is dealt and invalidTargetFlag keeps its previous value.
                // castWaterSkill's return value is the damage dealt.
                Monster target=(Monster)this.units.elementAt(this.targetMode==1?0:this.targetIndex);
                if(target.isAlive()&&this.game.curStage.playerSprite.mp>=this.game.curStage.playerSprite.getMaxMp()*30/100){
                    this.lastDamage=this.game.curStage.playerSprite.castWaterSkill();
                    target.hp-=this.lastDamage;
                    if(this.lastDamage<=0){
                        this.invalidTargetFlag=true;
                    }else{
                        this.invalidTargetFlag=false;
                    }
                }
                if(target.hp<=0){
                    target.alive=false;
                    target.visible=false;
                }
            }else if(this.turnSide==SIDE_ENEMY&&this.cursorIndex==2){
                Monster target=(Monster)this.units.elementAt(this.targetMode==1?0:this.targetIndex);
                if(target.isAlive()&&this.game.curStage.playerSprite.mp>=this.game.curStage.playerSprite.getMaxMp()*40/100){
                    this.lastDamage=this.game.curStage.playerSprite.castFireSkill();
                    target.hp-=this.lastDamage;
                    if(this.lastDamage<=0){
                        this.invalidTargetFlag=true;
                    }else{
                        this.invalidTargetFlag=false;
                    }
                }
                if(target.hp<=0){
                    target.alive=false;
                    target.visible=false;
                }
            }
        }else if(this.state==STATE_ACTION&&this.turnSide==SIDE_PLAYER){
            // Damage is applied only while the player lives; reaching hp 0 or less marks the
            // player dead and hidden, and the next timer-2 tick turns that into playerDefeated and
            // STATE_RESULT.
            if(this.targetMode==1){
                if(this.game.curStage.playerSprite.isAlive()){
                    // Bosses deal fixed damage of 200, 250, 300, 400 and 500. Other single
                    // monsters use calcDamage with their own defense (calcDefense).
                    if(this.stageId==10){
                        this.game.curStage.playerSprite.hp-=200;
                    }else if(this.stageId==11){
                        this.game.curStage.playerSprite.hp-=250;
                    }else if(this.stageId==12){
                        this.game.curStage.playerSprite.hp-=300;
                    }else if(this.stageId==13){
                        this.game.curStage.playerSprite.hp-=400;
                    }else if(this.stageId==14){
                        this.game.curStage.playerSprite.hp-=500;
                    }else{
                        Monster attacker=(Monster)this.units.elementAt(0);
                        this.game.curStage.playerSprite.hp-=attacker.calcDamage(attacker.calcDefense());
                    }
                }
                if(this.game.curStage.playerSprite.hp<=0){
                    this.game.curStage.playerSprite.alive=false;
                    this.game.curStage.playerSprite.visible=false;
                }
            }else{
                // In two- and three-monster layouts the damage is computed from the monster at
                // targetIndex, the row the player last aimed at.
                if(this.game.curStage.playerSprite.isAlive()){
                    Monster attacker=(Monster)this.units.elementAt(this.targetIndex);
                    this.game.curStage.playerSprite.hp-=attacker.calcDamage(attacker.calcDefense());
                }
                if(this.game.curStage.playerSprite.hp<=0){
                    this.game.curStage.playerSprite.alive=false;
                    this.game.curStage.playerSprite.visible=false;
                }
            }
        }
    }

    // 选定指令时预先计算要显示的伤害值
    private void previewDamage(){
        // Mirrors the damage choice in applyAttack but only fills lastDamageShown. Water and fire
        // use getWaterSkillDamage and getFireSkillDamage, which spend no MP, and hp is never
        // changed here.
        if(this.state==STATE_SELECT){
            // lastDamageShown keeps its old value when the target is dead, and timer 1 zeroes it
            // at the end of every animation, so drawDamage shows the number only from confirm
            // until the effect ends.
            if(this.turnSide==SIDE_ENEMY&&this.cursorIndex==0){
                if(this.targetMode==1){
                    Monster target=(Monster)this.units.elementAt(0);
                    if(target.isAlive()){
                        if(this.stageId==10){
                            this.lastDamageShown=this.game.curStage.playerSprite.getAttackDamage(60);
                            return;
                        }
                        if(this.stageId==11){
                            this.lastDamageShown=this.game.curStage.playerSprite.getAttackDamage(100);
                            return;
                        }
                        if(this.stageId==12){
                            this.lastDamageShown=this.game.curStage.playerSprite.getAttackDamage(120);
                            return;
                        }
                        if(this.stageId==13){
                            this.lastDamageShown=this.game.curStage.playerSprite.getAttackDamage(150);
                            return;
                        }
                        if(this.stageId==14){
                            this.lastDamageShown=this.game.curStage.playerSprite.getAttackDamage(180);
                            return;
                        }
                        this.lastDamageShown=this.game.curStage.playerSprite.getAttackDamage(target.calcDefense());
                    }
                }else{
                    Monster target=(Monster)this.units.elementAt(this.targetIndex);
                    if(target.isAlive()){
                        this.lastDamageShown=this.game.curStage.playerSprite.getAttackDamage(target.calcDefense());
                    }
                }
            }else if(this.turnSide==SIDE_ENEMY&&this.cursorIndex==1){
                Monster target=(Monster)this.units.elementAt(this.targetMode==1?0:this.targetIndex);
                if(target.isAlive()&&this.game.curStage.playerSprite.mp>=this.game.curStage.playerSprite.getMaxMp()*30/100){
                    this.lastDamageShown=this.game.curStage.playerSprite.getWaterSkillDamage();
                }
            }else if(this.turnSide==SIDE_ENEMY&&this.cursorIndex==2){
                Monster target=(Monster)this.units.elementAt(this.targetMode==1?0:this.targetIndex);
                if(target.isAlive()&&this.game.curStage.playerSprite.mp>=this.game.curStage.playerSprite.getMaxMp()*40/100){
                    this.lastDamageShown=this.game.curStage.playerSprite.getFireSkillDamage();
                }
            }
        }
    }

    private void enterPendingStage(){
        // Acts only for a stage pending after the stage-10 fight. It loads that stage with
        // setStage, then puts the player in scene 2 at 66,44 with the spawn data zeroed.
        if(this.pendingStage==-1)return;
        // resetRewards clears the static rewards so the new stage starts with none, and
        // pendingStage goes back to -1 right after setStage, so the switch happens once.
        resetRewards();
        this.game.curStage.setStage(this.pendingStage);
        this.pendingStage=-1;
        // The selection fields, para0 to para2, paraDir, s_xOffset and s_yOffset are zeroed along
        // with the frame index, so the new stage starts from a fixed state rather than from the
        // battle's.
        this.game.selectRet=2;
        this.game.para0=0;
        this.game.para1=0;
        this.game.para2=0;
        this.game.selectFrame=0;
        GameMidlet.s_xOffset=0;
        GameMidlet.s_yOffset=0;
        this.game.curStage.playerSprite.posX=66;
        this.game.curStage.playerSprite.posY=44;
        this.game.paraDir=0;
        this.game.curStage.playerSprite.frameCount=1;
        this.game.curStage.playerSprite.frameIndex=0;
        this.game.cursorRet=0;
    }

    /**
     * Fills the static reward fields for stageId after clearing them; a stage outside 1–14 leaves
     * all four at 0. Exp bases are read through game.fightCanvas, whose arrays must already hold
     * this stage's monsters.
     */
    private void setupRewards(){
        // Exp bases come from calcLevel on the first wolf or tiger only and are scaled per stage
        // with integer division, multiplying before dividing; fixed stages pick item 4 for wolves
        // and 5 for tigers, mixed stages draw one at random.
        resetRewards();
        int stageCalc;
        switch(this.stageId){
            // One wolf: a single item 4, one wolf's exp and no attribute points.
            case 1:
                rewardItem=4;
                rewardCount=1;
                stageCalc=this.game.fightCanvas.wolves[0].calcLevel();
                rewardExp=Monster.calcExpReward(Monster.kindA,stageCalc);
                rewardAttr=0;
                break;
            case 2:
                rewardItem=5;
                rewardCount=1;
                stageCalc=this.game.fightCanvas.tigers[0].calcLevel();
                rewardExp=Monster.calcExpReward(Monster.kindB,stageCalc);
                rewardAttr=0;
                break;
            case 3:
                rewardItem=4;
                rewardCount=3;
                stageCalc=this.game.fightCanvas.wolves[0].calcLevel();
                // Two wolves give 5/2 of one wolf's exp: a base of 7 gives 35/2 = 17.
                rewardExp=(5*Monster.calcExpReward(Monster.kindA,stageCalc))/2;
                rewardAttr=1;
                break;
            case 4:
                rewardItem=5;
                rewardCount=3;
                stageCalc=this.game.fightCanvas.tigers[0].calcLevel();
                rewardExp=(5*Monster.calcExpReward(Monster.kindB,stageCalc))/2;
                rewardAttr=1;
                break;
            case 5:
                randomReward();
                rewardCount=1;
                stageCalc=this.game.fightCanvas.wolves[0].calcLevel();
                // 3*X/2 groups as (3*X)/2: a wolf base of 7 gives 10, and the tiger's full base is
                // added next; rewardItem comes from randomReward.
                rewardExp=3*Monster.calcExpReward(Monster.kindA,stageCalc)/2;
                stageCalc=this.game.fightCanvas.tigers[0].calcLevel();
                rewardExp+=Monster.calcExpReward(Monster.kindB,stageCalc);
                rewardAttr=1;
                break;
            case 6:
                rewardItem=4;
                rewardCount=5;
                stageCalc=this.game.fightCanvas.wolves[0].calcLevel();
                // Three of a kind give 7/2 of one base: a base of 7 gives 49/2 = 24.
                rewardExp=7*Monster.calcExpReward(Monster.kindA,stageCalc)/2;
                rewardAttr=2;
                break;
            case 7:
                rewardItem=5;
                rewardCount=5;
                stageCalc=this.game.fightCanvas.tigers[0].calcLevel();
                rewardExp=7*Monster.calcExpReward(Monster.kindB,stageCalc)/2;
                rewardAttr=2;
                break;
            case 8:
                randomReward();
                rewardCount=2;
                stageCalc=this.game.fightCanvas.wolves[0].calcLevel();
                // Two wolves at 5/2 plus one tiger at full base, with two random items.
                rewardExp=5*Monster.calcExpReward(Monster.kindA,stageCalc)/2;
                stageCalc=this.game.fightCanvas.tigers[0].calcLevel();
                rewardExp+=Monster.calcExpReward(Monster.kindB,stageCalc);
                rewardAttr=2;
                break;
            case 9:
                randomReward();
                rewardCount=2;
                stageCalc=this.game.fightCanvas.wolves[0].calcLevel();
                // One wolf at full base plus 5/2 of a tiger's base, with two random items.
                rewardExp=Monster.calcExpReward(Monster.kindA,stageCalc);
                stageCalc=this.game.fightCanvas.tigers[0].calcLevel();
                rewardExp+=5*Monster.calcExpReward(Monster.kindB,stageCalc)/2;
                rewardAttr=2;
                break;
            case 10:
                // Boss stages give fixed exp and points. rewardItem and rewardCount stay 0, and
                // the items come from addEffect in grantRewards.
                rewardExp=50;
                rewardAttr=20;
                // 具体物品在结算界面展示
                break;
            case 11:
                rewardExp=80;
                rewardAttr=30;
                break;
            case 12:
                rewardExp=100;
                rewardAttr=40;
                break;
            case 13:
                rewardExp=120;
                rewardAttr=50;
                break;
            case 14:
                rewardExp=140;
                rewardAttr=60;
                break;
        }
    }

    /**
     * Seeds a new Random from the current time on each call, so two calls in the same millisecond
     * pick the same item.
     */
    private static void randomReward(){
        Date d=new Date();
        Random r=new Random(d.getTime());
        int v=r.nextInt();
        // nextInt can be negative, and Java's % keeps the sign of the dividend, so adding 6 before
        // the second remainder brings m into 0 to 5.
        int m=(v%6+6)%6;
        // Example: v = -13 gives -13 % 6 = -1, then 5, then 5 % 6 = 5, so item 9. m from 0 to 5
        // picks items 2, 3, 6, 7, 8 and 9.
        switch(m){
            case 0:
                rewardItem=2;
                break;
            case 1:
                rewardItem=3;
                break;
            case 2:
                rewardItem=6;
                break;
            case 3:
                rewardItem=7;
                break;
            case 4:
                rewardItem=8;
                break;
            case 5:
                rewardItem=9;
                break;
        }
    }

    private void grantRewards(){
        // exp is added before updateLevel so the level check sees the new total.
        this.game.curStage.playerSprite.exp+=rewardExp;
        this.game.curStage.playerSprite.updateLevel();
        // Attribute points go to the character menu (menu.points), not to the player.
        this.game.menu.points+=rewardAttr;
        // Each boss stage grants two addEffect calls and raises one flag on curStage; stage 10
        // also adds buff 10 and sets isShopOpen as well as isNightTime.
        if(this.stageId==10){
            this.game.curStage.playerSprite.addEffect(2);
            this.game.curStage.playerSprite.addEffect(8);
            this.game.curStage.isNightTime=true;
            this.game.curStage.playerSprite.addBuff(10);
            this.game.curStage.isShopOpen=true;
        }else if(this.stageId==11){
            this.game.curStage.playerSprite.addEffect(3);
            this.game.curStage.playerSprite.addEffect(9);
            this.game.curStage.isEventTriggered=true;
        }else if(this.stageId==12){
            this.game.curStage.playerSprite.addEffect(4);
            this.game.curStage.playerSprite.addEffect(10);
            this.game.curStage.isCutsceneShown=true;
        }else if(this.stageId==13){
            this.game.curStage.playerSprite.addEffect(5);
            this.game.curStage.playerSprite.addEffect(11);
            this.game.curStage.isSpeaking=true;
        }else if(this.stageId==14){
            this.game.curStage.playerSprite.addEffect(6);
            this.game.curStage.playerSprite.addEffect(12);
            this.game.curStage.isCameraLocked=true;
        }else{
            // Non-boss stages add rewardItem rewardCount times, so stage 6 adds item 4 five times.
            for(int i=0;i<rewardCount;i++){
                // Only ids 1–10 are added, so a 0 left by resetRewards grants nothing. One item is
                // added per rewardCount.
                if(rewardItem>=1&&rewardItem<=10){
                    this.game.curStage.playerSprite.addBuff(rewardItem);
                }
            }
        }
    }

    private static void resetRewards(){
        rewardItem=0;
        rewardCount=0;
        rewardExp=0;
        rewardAttr=0;
    }

    /**
     * Counts dead units against units.size(); with an empty vector 0 dead of 0 counts as a win. It
     * writes STATE_RESULT directly from any phase.
     */
    private void checkAllDefeated(){
        int i;
        int dead=0;
        int size=this.units.size();
        for(i=0;i<size;i++){
            if(!((Monster)this.units.elementAt(i)).isAlive()){
                dead++;
            }
        }
        // Uses >= so a count equal to the size, every unit dead, ends the battle.
        if(dead>=this.units.size()){
            this.allDefeated=true;
            this.state=STATE_RESULT;
        }else{
            this.allDefeated=false;
        }
    }

    /**
     * Drops the shared battle art before the character menu opens; iconSprite is kept while
     * iconImage is nulled. System.gc asks the VM to reclaim the memory now.
     */
    private void releaseImages(){
        this.cursorImage=null;
        this.iconImage=null;
        this.energyImage=null;
        this.portraitImage=null;
        this.yuwenAttackImage=null;
        this.game.menuImage1=null;
        this.game.menuImage2=null;
        this.commandIconSprite=null;
        this.yuwenAttackSprite=null;
        this.game.buttonFrames=null;
        this.game.menuChoice=null;
        System.gc();
    }

    /**
     * Rebuilds the shared set that releaseImages dropped, without touching monsters, stage state
     * or the player's position; menuImage1 and menuImage2 were nulled by releaseImages, so their
     * null checks load them again.
     */
    public final void loadBaseImages(){
        try{
            this.cursorImage=Image.createImage("/res/xuanze.png");
            this.energyImage=Image.createImage("/res/nengli.png");
            this.portraitImage=Image.createImage("/res/touxiang.png");
            if(this.game.menuImage1==null)this.game.menuImage1=Image.createImage("/res/water.png");
            if(this.game.menuImage2==null)this.game.menuImage2=Image.createImage("/res/fire.png");
            this.yuwenAttackImage=Image.createImage("/res/gongji_yuwen.png");
            this.iconImage=Image.createImage("/res/tubiao.png");
        }catch(IOException ioe){
            ioe.printStackTrace();
        }
        this.commandIconSprite=new TileSet(this.energyImage,5,1);
        this.game.buttonFrames=new TileSet(this.game.menuImage1,2,1);
        this.game.menuChoice=new TileSet(this.game.menuImage2,2,1);
        this.yuwenAttackSprite=new TileSet(this.yuwenAttackImage,2,1);
        this.iconSprite=new TileSet(this.iconImage,2,1);
    }

    /**
     * Draws the preview as "-N" in red near the target: stages 3–5 have two row positions, 6–9
     * three, the others one fixed spot. Nothing is drawn for 0 or less, or for a stage outside
     * 1–14.
     */
    private void drawDamage(Graphics g){
        if(this.lastDamageShown<=0)return;
        g.setColor(0xFF0000);
        String txt="-"+this.lastDamageShown;
        switch(this.stageId){
            case 1:
            case 2:
                g.drawString(txt,60,35,0);
                break;
            case 3:
            case 4:
            case 5:
                if(this.targetIndex==0) g.drawString(txt,70,5,0);
                else if(this.targetIndex==1) g.drawString(txt,70,40,0);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                if(this.targetIndex==0) g.drawString(txt,70,5,0);
                else if(this.targetIndex==1) g.drawString(txt,70,45,0);
                else if(this.targetIndex==2) g.drawString(txt,70,85,0);
                break;
            case 10:
                g.drawString(txt,60,25,0);
                break;
            case 11:
                g.drawString(txt,60,25,0);
                break;
            case 12:
                g.drawString(txt,75,20,0);
                break;
            case 13:
                g.drawString(txt,70,25,0);
                break;
            case 14:
                g.drawString(txt,75,15,0);
                break;
            default:
                break;
        }
    }

    /**
     * Stages 1, 2 and 10 skip a hidden monster. Example bar: a tiger at 10,50 with hp 45 of 90
     * gets a 40 by 3 outline at 10,45 and a 20 px fill.
     */
    private void drawOneMonster(Graphics g,int ticks){
        if(this.stageId==1){
            if(this.wolves[0].visible){
                this.wolves[0].draw(g,ticks);
                g.setColor(0xFF0000);
                g.drawRect(this.wolves[0].posX,this.wolves[0].posY-this.barOffsetY,this.barWidth,this.barHeight);
                g.fillRect(this.wolves[0].posX,this.wolves[0].posY-this.barOffsetY,computeBarWidth(this.wolves[0]),this.barHeight);
            }
        }else if(this.stageId==2){
            if(this.tigers[0].visible){
                this.tigers[0].draw(g,ticks);
                g.setColor(0xFF0000);
                g.drawRect(this.tigers[0].posX,this.tigers[0].posY-this.barOffsetY,this.barWidth,this.barHeight);
                g.fillRect(this.tigers[0].posX,this.tigers[0].posY-this.barOffsetY,computeBarWidth(this.tigers[0]),this.barHeight);
            }
        }else if(this.stageId==10){
            if(this.houMonster.visible){
                this.houMonster.draw(g,ticks);
                g.setColor(0xFF0000);
                g.drawRect(this.houMonster.posX,this.houMonster.posY-this.barOffsetY,this.barWidth,this.barHeight);
                g.fillRect(this.houMonster.posX,this.houMonster.posY-this.barOffsetY,computeBarWidth(this.houMonster),this.barHeight);
            }
        }else if(this.stageId==11){
            // Stages 11–14 draw body and bar without checking visible.
            this.moshou1Monster.draw(g,ticks);
            g.setColor(0xFF0000);
            g.drawRect(this.moshou1Monster.posX,this.moshou1Monster.posY-this.barOffsetY,this.barWidth,this.barHeight);
            g.fillRect(this.moshou1Monster.posX,this.moshou1Monster.posY-this.barOffsetY,computeBarWidth(this.moshou1Monster),this.barHeight);
        }else if(this.stageId==12){
            this.moshou2Monster.draw(g,ticks);
            g.setColor(0xFF0000);
            g.drawRect(this.moshou2Monster.posX,this.moshou2Monster.posY-this.barOffsetY,this.barWidth,this.barHeight);
            g.fillRect(this.moshou2Monster.posX,this.moshou2Monster.posY-this.barOffsetY,computeBarWidth(this.moshou2Monster),this.barHeight);
        }else if(this.stageId==13){
            this.moshou3Monster.draw(g,ticks);
            g.setColor(0xFF0000);
            g.drawRect(this.moshou3Monster.posX,this.moshou3Monster.posY-this.barOffsetY,this.barWidth,this.barHeight);
            g.fillRect(this.moshou3Monster.posX,this.moshou3Monster.posY-this.barOffsetY,computeBarWidth(this.moshou3Monster),this.barHeight);
        }else if(this.stageId==14){
            this.moshou4Monster.draw(g,ticks);
            g.setColor(0xFF0000);
            g.drawRect(this.moshou4Monster.posX,this.moshou4Monster.posY-this.barOffsetY,this.barWidth,this.barHeight);
            g.fillRect(this.moshou4Monster.posX,this.moshou4Monster.posY-this.barOffsetY,computeBarWidth(this.moshou4Monster),this.barHeight);
        }
    }

    /**
     * Only stages 3, 4 and 5 are drawn here, each monster with its HP bar, so targetMode 2 has to
     * be paired with one of these stages; red is set once before the bars.
     */
    private void drawTwoMonsters(Graphics g,int ticks){
        if(this.stageId==3){
            g.setColor(0xFF0000);
            for(int i=0;i<2;i++){
                if(this.wolves[i].visible){
                    this.wolves[i].draw(g,ticks);
                    g.drawRect(this.wolves[i].posX,this.wolves[i].posY-this.barOffsetY,this.barWidth,this.barHeight);
                    g.fillRect(this.wolves[i].posX,this.wolves[i].posY-this.barOffsetY,computeBarWidth(this.wolves[i]),this.barHeight);
                }
            }
        }else if(this.stageId==4){
            g.setColor(0xFF0000);
            for(int i=0;i<2;i++){
                if(this.tigers[i].visible){
                    this.tigers[i].draw(g,ticks);
                    g.drawRect(this.tigers[i].posX,this.tigers[i].posY-this.barOffsetY,this.barWidth,this.barHeight);
                    g.fillRect(this.tigers[i].posX,this.tigers[i].posY-this.barOffsetY,computeBarWidth(this.tigers[i]),this.barHeight);
                }
            }
        }else if(this.stageId==5){
            g.setColor(0xFF0000);
            if(this.wolves[0].visible){
                this.wolves[0].draw(g,ticks);
                g.drawRect(this.wolves[0].posX,this.wolves[0].posY-this.barOffsetY,this.barWidth,this.barHeight);
                g.fillRect(this.wolves[0].posX,this.wolves[0].posY-this.barOffsetY,computeBarWidth(this.wolves[0]),this.barHeight);
            }
            if(this.tigers[0].visible){
                this.tigers[0].draw(g,ticks);
                g.drawRect(this.tigers[0].posX,this.tigers[0].posY-this.barOffsetY,this.barWidth,this.barHeight);
                g.fillRect(this.tigers[0].posX,this.tigers[0].posY-this.barOffsetY,computeBarWidth(this.tigers[0]),this.barHeight);
            }
        }
    }

    /**
     * Only stages 6–9 are drawn here, so targetMode 3 has to be paired with one of them; mixed
     * stages draw wolves first, matching the unit order.
     */
    private void drawThreeMonsters(Graphics g,int ticks){
        if(this.stageId==6){
            g.setColor(0xFF0000);
            for(int i=0;i<3;i++){
                if(this.wolves[i].visible){
                    this.wolves[i].draw(g,ticks);
                    g.drawRect(this.wolves[i].posX,this.wolves[i].posY-this.barOffsetY,this.barWidth,this.barHeight);
                    g.fillRect(this.wolves[i].posX,this.wolves[i].posY-this.barOffsetY,computeBarWidth(this.wolves[i]),this.barHeight);
                }
            }
        }else if(this.stageId==7){
            g.setColor(0xFF0000);
            for(int i=0;i<3;i++){
                if(this.tigers[i].visible){
                    this.tigers[i].draw(g,ticks);
                    g.drawRect(this.tigers[i].posX,this.tigers[i].posY-this.barOffsetY,this.barWidth,this.barHeight);
                    g.fillRect(this.tigers[i].posX,this.tigers[i].posY-this.barOffsetY,computeBarWidth(this.tigers[i]),this.barHeight);
                }
            }
        }else if(this.stageId==8){
            g.setColor(0xFF0000);
            for(int i=0;i<2;i++){
                if(this.wolves[i].visible){
                    this.wolves[i].draw(g,ticks);
                    g.drawRect(this.wolves[i].posX,this.wolves[i].posY-this.barOffsetY,this.barWidth,this.barHeight);
                    g.fillRect(this.wolves[i].posX,this.wolves[i].posY-this.barOffsetY,computeBarWidth(this.wolves[i]),this.barHeight);
                }
            }
            if(this.tigers[0].visible){
                this.tigers[0].draw(g,ticks);
                g.drawRect(this.tigers[0].posX,this.tigers[0].posY-this.barOffsetY,this.barWidth,this.barHeight);
                g.fillRect(this.tigers[0].posX,this.tigers[0].posY-this.barOffsetY,computeBarWidth(this.tigers[0]),this.barHeight);
            }
        }else if(this.stageId==9){
            g.setColor(0xFF0000);
            if(this.wolves[0].visible){
                this.wolves[0].draw(g,ticks);
                g.drawRect(this.wolves[0].posX,this.wolves[0].posY-this.barOffsetY,this.barWidth,this.barHeight);
                g.fillRect(this.wolves[0].posX,this.wolves[0].posY-this.barOffsetY,computeBarWidth(this.wolves[0]),this.barHeight);
            }
            for(int i=0;i<2;i++){
                if(this.tigers[i].visible){
                    this.tigers[i].draw(g,ticks);
                    g.drawRect(this.tigers[i].posX,this.tigers[i].posY-this.barOffsetY,this.barWidth,this.barHeight);
                    g.fillRect(this.tigers[i].posX,this.tigers[i].posY-this.barOffsetY,computeBarWidth(this.tigers[i]),this.barHeight);
                }
            }
        }
    }

    /**
     * Fills units in screen order, top row first, and revives each non-boss monster through
     * setupUnit. A stage outside 1–14 leaves units empty, which checkAllDefeated reads as a win.
     */
    private void buildTurnQueue(){
        if(!this.units.isEmpty()){
            this.units.removeAllElements();
        }
        switch(this.stageId){
            case 1:
                this.units.addElement(this.wolves[0]);
                setupUnit(this.wolves[0]);
                break;
            case 2:
                this.units.addElement(this.tigers[0]);
                setupUnit(this.tigers[0]);
                break;
            case 3:
                int i;
                for(i=0;i<this.wolves.length;i++){
                    this.units.addElement(this.wolves[i]);
                    setupUnit(this.wolves[i]);
                }
                break;
            case 4:
                for(i=0;i<this.tigers.length;i++){
                    this.units.addElement(this.tigers[i]);
                    setupUnit(this.tigers[i]);
                }
                break;
            case 5:
                this.units.addElement(this.wolves[0]);
                setupUnit(this.wolves[0]);
                this.units.addElement(this.tigers[0]);
                setupUnit(this.tigers[0]);
                break;
            case 6:
                for(i=0;i<this.wolves.length;i++){
                    this.units.addElement(this.wolves[i]);
                    setupUnit(this.wolves[i]);
                }
                break;
            case 7:
                for(i=0;i<this.tigers.length;i++){
                    this.units.addElement(this.tigers[i]);
                    setupUnit(this.tigers[i]);
                }
                break;
            case 8:
                for(i=0;i<this.wolves.length;i++){
                    this.units.addElement(this.wolves[i]);
                    setupUnit(this.wolves[i]);
                }
                this.units.addElement(this.tigers[0]);
                setupUnit(this.tigers[0]);
                break;
            case 9:
                this.units.addElement(this.wolves[0]);
                setupUnit(this.wolves[0]);
                for(i=0;i<this.tigers.length;i++){
                    this.units.addElement(this.tigers[i]);
                    setupUnit(this.tigers[i]);
                }
                break;
            case 10:
                this.units.addElement(this.houMonster);
                // Boss units are not passed to setupUnit. applyKind sets alive, and applyKindStats is
                // not called with the player's mp and speed.
                this.houMonster.applyKind(this.houMonster.name);
                break;
            case 11:
                this.units.addElement(this.moshou1Monster);
                this.moshou1Monster.applyKind(this.moshou1Monster.name);
                break;
            case 12:
                this.units.addElement(this.moshou2Monster);
                this.moshou2Monster.applyKind(this.moshou2Monster.name);
                break;
            case 13:
                this.units.addElement(this.moshou3Monster);
                this.moshou3Monster.applyKind(this.moshou3Monster.name);
                break;
            case 14:
                this.units.addElement(this.moshou4Monster);
                this.moshou4Monster.applyKind(this.moshou4Monster.name);
                break;
        }
    }

    /**
     * Every non-boss monster is revived and placed again each battle, using the player's current
     * mp and speed.
     */
    private void setupUnit(Monster monster){
        monster.alive=true;
        monster.applyKindStats(monster.name,this.game.curStage.playerSprite.getMp(),this.game.curStage.playerSprite.speed);
    }

    // 返回第一个存活单位的下标，并在当前目标已死亡时改选它
    private int findReadyUnit(){
        // Example: units wolf (dead), tiger, tiger with targetIndex 0 returns 1 and, in layouts 2
        // or 3, moves targetIndex to 1. With no unit alive it returns 0.
        int count=this.units.size();
        for(int i=0;i<count;i++){
            Monster monster=(Monster)this.units.elementAt(i);
            monster.isAlive();
            if(monster.alive){
                if((this.targetMode==2||this.targetMode==3)&&!((Monster)this.units.elementAt(this.targetIndex)).isAlive()){
                    this.targetIndex=i;
                }
                return i;
            }
        }
        return 0;
    }

    /**
     * Bar width is scaled to barWidth and capped at it. For example, hp 30 of 120 gives 40*30/120
     * = 10 px. defense must not be 0.
     */
    private int computeBarWidth(Monster m){
        // All six branches use the same formula, and maxHp is the divisor, so it must be non-zero.
        // Negative hp gives a negative width, and Graphics.fillRect draws nothing for a width of 0
        // or less.
        int w;
        if(this.stageId==10){
            w=(this.barWidth*m.hp)/m.maxHp;
        }else if(this.stageId==11){
            w=(this.barWidth*m.hp)/m.maxHp;
        }else if(this.stageId==12){
            w=(this.barWidth*m.hp)/m.maxHp;
        }else if(this.stageId==13){
            w=(this.barWidth*m.hp)/m.maxHp;
        }else if(this.stageId==14){
            w=(this.barWidth*m.hp)/m.maxHp;
        }else{
            w=(this.barWidth*m.hp)/m.maxHp;
        }
        return w>this.barWidth?this.barWidth:w;
    }

    /**
     * The wolf effect drops straight down at x 130: y = 10*animFrame, 10 to 50 over frames 1–5,
     * with the second tile on frames 2 and 4.
     */
    private void paintWolfAttack(Graphics g){
        this.wolfAttackSprite.drawTile(g,0,130,this.animFrame*10);
        if(this.animFrame==2||this.animFrame==4){
            this.wolfAttackSprite.drawTile(g,1,130,this.animFrame*10);
        }
    }

    /**
     * The tiger effect always moves right, x = 50+15*animFrame (65 to 125), while y follows the
     * attacker's row: the top row descends 10+5f (15 to 35), the middle stays at 45 and the bottom
     * rises 85-5f (80 to 60). Stage 8's tiger is unit 2 and stage 9's are units 1 and 2.
     */
    private void paintTigerAttack(Graphics g){
        switch(this.stageId){
            case 2:
                this.tigerAttackSprite.drawTile(g,0,50+this.animFrame*15,45);
                if(this.animFrame==2||this.animFrame==4){
                    this.tigerAttackSprite.drawTile(g,1,50+this.animFrame*15,45);
                }
                break;
            case 4:
                if(this.subIndex==0){
                    this.tigerAttackSprite.drawTile(g,0,50+this.animFrame*15,10+this.animFrame*5);
                    if(this.animFrame==2||this.animFrame==4){
                        this.tigerAttackSprite.drawTile(g,1,50+this.animFrame*15,10+this.animFrame*5);
                    }
                }else if(this.subIndex==1){
                    this.tigerAttackSprite.drawTile(g,0,50+this.animFrame*15,45);
                    if(this.animFrame==2||this.animFrame==4){
                        this.tigerAttackSprite.drawTile(g,1,50+this.animFrame*15,45);
                    }
                }
                break;
            case 5:
                this.tigerAttackSprite.drawTile(g,0,50+this.animFrame*15,45);
                if(this.animFrame==2||this.animFrame==4){
                    this.tigerAttackSprite.drawTile(g,1,50+this.animFrame*15,45);
                }
                break;
            case 7:
                if(this.subIndex==0){
                    this.tigerAttackSprite.drawTile(g,0,50+this.animFrame*15,10+this.animFrame*5);
                    if(this.animFrame==2||this.animFrame==4){
                        this.tigerAttackSprite.drawTile(g,1,50+this.animFrame*15,10+this.animFrame*5);
                    }
                }else if(this.subIndex==1){
                    this.tigerAttackSprite.drawTile(g,0,50+this.animFrame*15,45);
                    if(this.animFrame==2||this.animFrame==4){
                        this.tigerAttackSprite.drawTile(g,1,50+this.animFrame*15,45);
                    }
                }else if(this.subIndex==2){
                    this.tigerAttackSprite.drawTile(g,0,50+this.animFrame*15,85-this.animFrame*5);
                    if(this.animFrame==2||this.animFrame==4){
                        this.tigerAttackSprite.drawTile(g,1,50+this.animFrame*15,85-this.animFrame*5);
                    }
                }
                break;
            case 8:
                if(this.subIndex==2){
                    this.tigerAttackSprite.drawTile(g,0,50+this.animFrame*15,85-this.animFrame*5);
                    if(this.animFrame==2||this.animFrame==4){
                        this.tigerAttackSprite.drawTile(g,1,50+this.animFrame*15,85-this.animFrame*5);
                    }
                }
                break;
            case 9:
                if(this.subIndex==1){
                    this.tigerAttackSprite.drawTile(g,0,50+this.animFrame*15,45);
                    if(this.animFrame==2||this.animFrame==4){
                        this.tigerAttackSprite.drawTile(g,1,50+this.animFrame*15,45);
                    }
                }else if(this.subIndex==2){
                    this.tigerAttackSprite.drawTile(g,0,50+this.animFrame*15,85-this.animFrame*5);
                    if(this.animFrame==2||this.animFrame==4){
                        this.tigerAttackSprite.drawTile(g,1,50+this.animFrame*15,85-this.animFrame*5);
                    }
                }
                break;
        }
    }

    /**
     * The hou effect moves right and down from 65,25 at frame 1 to 125,45 at frame 5.
     */
    private void paintHouAttack(Graphics g){
        this.houAttackSprite.drawTile(g,0,50+this.animFrame*15,20+this.animFrame*5);
        if(this.animFrame==2||this.animFrame==4){
            this.houAttackSprite.drawTile(g,1,50+this.animFrame*15,20+this.animFrame*5);
        }
    }

    /**
     * Boss effects offset y by 20*targetIndex, and draw keeps targetIndex at 1 in the single
     * layout, so this one runs at y 50; the second tile runs ahead at x 35+20f, 75 at frame 2 and
     * 115 at frame 4.
     */
    private void paintAttack1(Graphics g){
        this.attack1Sprite.drawTile(g,0,20+this.animFrame*15,30+20*this.targetIndex);
        if(this.animFrame==2||this.animFrame==4){
            this.attack1Sprite.drawTile(g,1,35+this.animFrame*20,30+20*this.targetIndex);
        }
    }

    /**
     * Same motion as paintAttack1, 20 px higher: y 30 with targetIndex 1.
     */
    private void paintAttack2(Graphics g){
        this.attack2Sprite.drawTile(g,0,20+this.animFrame*15,10+20*this.targetIndex);
        if(this.animFrame==2||this.animFrame==4){
            this.attack2Sprite.drawTile(g,1,35+this.animFrame*20,10+20*this.targetIndex);
        }
    }

    /**
     * Same path and row as paintAttack2, using the stage 13 sheet.
     */
    private void paintAttack3(Graphics g){
        this.attack3Sprite.drawTile(g,0,20+this.animFrame*15,10+20*this.targetIndex);
        if(this.animFrame==2||this.animFrame==4){
            this.attack3Sprite.drawTile(g,1,35+this.animFrame*20,10+20*this.targetIndex);
        }
    }

    /**
     * Both tiles share x = 30+15f, 45 at frame 1, unlike the other boss effects, whose second tile
     * runs ahead.
     */
    private void paintAttack4(Graphics g){
        this.attack4Sprite.drawTile(g,0,30+this.animFrame*15,10+20*this.targetIndex);
        if(this.animFrame==2||this.animFrame==4){
            this.attack4Sprite.drawTile(g,1,30+this.animFrame*15,10+20*this.targetIndex);
        }
    }


}
