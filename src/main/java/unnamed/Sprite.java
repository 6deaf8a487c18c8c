/*
 * Base class for drawable objects that also own numbered timer slots. GameCanvas sets and reads
 * slots and activeSlots, calls onTick() when a slot fires, and calls draw() for each visible
 * sprite in a layer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 管理可执行定时任务的精灵
 */
public class Sprite {
    /**
     * 任务列表<br/>
     * <tt>slots[i][0]</tt> : 状态域 → [0 : 表示任务未启动,&nbsp;&nbsp;0x20000000位 : 表示单次任务,&nbsp;&nbsp;0x40000000位 : 表示任务已暂停,&nbsp;&nbsp;0x80000000位 : 表示正在执行任务]<br/>
     * <tt>slots[i][1]</tt> : 计时器【<tt>计时器间隔 + 任务开始时间 = 下次执行任务的时间</tt>】<br/>
     * <tt>slots[i][2]</tt> : 计时器间隔<br/>
     */
    public int[][] slots = null;
    
    /** 正在执行的任务数 */
    public int activeSlots = 0;
    
    /** 是否可见 */
    public boolean visible = true;
    
    //以下用于绘图
    
    /** 绘图起始坐标X */
    public int posX;
    /** 绘图起始坐标Y */
    public int posY;
    /** 绘图总宽度 */
    public int width;
    /** 绘图总高度 */
    public int height;
    /** 圆点偏移X */
    public int offsetX;
    /** 圆点偏移Y */
    public int offsetY;
    /** 绘图锚点 */
    public int anchor = Graphics.TOP | Graphics.LEFT;

    public Sprite(){
        this(4);
    }

    public Sprite(int initSlots){
        slots = new int[initSlots][3];
    }
    
    public void onTick(int index, int now){
        
    }
    
    public void draw(Graphics g, int layer){

    }
    
    /**
     * The offsets turn posX/posY into the top-left drawing corner for the anchor and are taken
     * from the current width and height, so this must run again after either changes; width 226
     * with HCENTER gives offsetX -113.
     */
    public void setAnchor(int anchor){
        this.anchor = anchor;
        offsetX = 0;
        offsetY = 0;
        
        if((anchor & Graphics.HCENTER) != 0){
            offsetX = -(width >> 1);
        }else if((anchor & Graphics.RIGHT) != 0){
            offsetX = -width;
        }
        
        if((anchor & Graphics.VCENTER) != 0){
            offsetY = -(height >> 1);
            return;
        }
        if((anchor & Graphics.BOTTOM) != 0){
            offsetY = -height;
        }
    }
    
    /**
     * Doubles the slot count. Existing rows carry over, and new rows start at zero, which means
     * inactive.
     */
    public final void expand(){
        int[][] t = new int[slots.length * 2][3];
        System.arraycopy(slots, 0, t, 0, slots.length);
        slots = t;
    }
}
