/*
 * Runs a full-screen MIDP canvas that paints registered sprites layer by layer and drives
 * per-sprite timer slots from a self-rescheduling loop. addToLayer() fills the layers table that
 * paint() walks. startTimer(), startOneShotTimer() and stopTimer() register sprites in
 * activeSprites, which run() scans on each pass to fire due slots through Sprite.onTick(). run()
 * queues itself again with Display.callSerially while not paused, so resume() starts the loop and
 * pause() lets it lapse. Keys are folded into the keyState bit mask that screens poll, and time
 * counts milliseconds from baseTime with paused spans shifted out.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * 模拟J2ME游戏编程结构的类
 */
public class GameCanvas extends Canvas implements Runnable{
    /**
     * Registry of sprites that have an active slot. activeCount is the high-water mark of used
     * entries; emptied entries become null and their indices are pushed on the freeIndices stack
     * (freeTop -1 means empty) for reuse, so run() must skip nulls.
     */
    public Sprite[] activeSprites = new Sprite[64];//64 maxSprites
    private int activeCount = 0;
    
    private int[] freeIndices = new int[64];//64 maxSprites
    private int freeTop = -1;
    
    /** 存储所有Sprite的二维数组（以插入先后为序）：layers[n] : 第n层Sprite（以插入到该层的先后为序）【一般调用：addToLayer()】 */
    public Sprite[][] layers = new Sprite[16][];//16 maxLayers
    /** 存储所有layers[n 每层]里面Sprite的个数 */
    public int[] layerCounts = new int[16];//16 maxLayers
    public int maxLayer = -1;
    
    public int now = 0;
    private long baseTime = 0;

    private long pauseTime = 0;
    
    public Sprite defaultSprite = null;
    
    /**
     * Starts true, so run() does not reschedule until resume(), normally through showNotify(),
     * begins the loop.
     */
    public boolean paused = true;
    
    public int keyState = 0;
    
    public MIDlet midlet = null;
    
    public GameCanvas(MIDlet parent){
        super();
        midlet = parent;
        setFullScreenMode(true);
        
        // Stands in for every timer or layer call made with a null sprite; its draw and onTick
        // forward to the canvas's overridable drawDefault() and onTick().
        defaultSprite =
        new Sprite(8) {
            public final void draw(Graphics g, int layer){
                drawDefault(g, layer);
            }

            public final void onTick(int index, int now){
                GameCanvas.this.onTick(index, now);
            }
        };
    }
    
    public void paint(Graphics g){
        // Layers draw from 0 upward, and within a layer from the last added sprite back to the
        // first, so the earliest added sprite of a layer ends up on top.
        for(int i = 0; i <= maxLayer; ++i){
            if(layerCounts[i] > 0){
                int j = layerCounts[i];
                while(--j>=0){
                    if(layers[i][j] == null){
                        continue;
                    }
                    
                    if(!layers[i][j].visible){
                        continue;
                    }

                    layers[i][j].draw(g, i);
                }
            }
        }
    }
    
    public void drawDefault(Graphics g, int layer){
        
    }
    
    /**
     * 默认精灵的定时任务被执行时调用
     * <br/>
     * @param t 精灵的时间监视器标记
     * @param tick 当前的过去的总时间
     */
    public void onTick(int t, int tick){
        
    }
    
    public void hideNotify(){
        keyState = 0;
        this.pause();
    }
    
    public void showNotify(){
        keyState = 0;
        this.resume();
    }
    
    public void run(){
        int nextTime;
        
        nextTime = (int) (System.currentTimeMillis() - baseTime);
        
        for(int i = activeCount; --i >= 0;){
            if(activeSprites[i] == null){
                continue;
            }
            
            Sprite s = activeSprites[i];
            int l = s.slots.length;
            
            for(int j= l; --j >= 0;){
                if(s.slots[j][0] == 0){//Inactive
                    continue;
                }
                
                if((s.slots[j][0] & 0x40000000) != 0){//Paused
                    continue;
                }
                
                // A slot fires once its interval has passed since its start time: with start 5000
                // and interval 100 it fires on the first pass whose elapsed time is 5100 or more.
                if(nextTime - s.slots[j][1] < s.slots[j][2]){
                    continue;
                }
                
                // A one-shot slot is cleared and counted down before onTick, so the callback can
                // restart it. When the sprite's last active slot goes, its registry entry is
                // freed.
                if((s.slots[j][0] & 0x20000000) != 0){
                    //单次任务：执行后立即失效
                    s.slots[j][0] = 0;
                    if(--s.activeSlots <= 0){
                        //小于等于0，表示，需要调用【startOneShotTimer(Sprite s, int n, int intervalms)】、【startTimer(Sprite s, int n, int intervalms)】才能开启该定时器
                        int m = activeCount;
                        do{
                            if(--m < 0){
                                break;
                            }
                        }while(activeSprites[m] != s);
                        
                        if(m >= 0){
                            //已经被设置：Sprite's Timer 为 非活动
                            activeSprites[m] = null;
                            freeIndices[++freeTop] = m;
                        }
                    }
                }else{
                    // A repeating slot restarts from this pass's time, not its due time, so
                    // lateness is not made up.
                    s.slots[j][1] = nextTime;
                }
                
                s.onTick(j, nextTime);
            }
        }
        
        now = (int) (System.currentTimeMillis() - baseTime);
        Thread.yield();
        
        if(!paused){
            Display.getDisplay(midlet).callSerially(this);
        }
    }
    
    public void keyPressed(int keyCode){
        // While bit 0x2000 is set, any press only clears it through keyReleased(-21), and the
        // pressed key itself is not recorded.
        if((keyState & 0x2000) != 0){
            keyReleased(-21);
            return;
        }else if(keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9){
            // KEY_NUM0 is 48, so digit keys map to bits 18 to 27: KEY_NUM2 gives 0x100000 and
            // KEY_NUM8 gives 0x4000000.
            keyState |= (1<<(keyCode-30));
            return;
        }else if(keyCode == Canvas.KEY_POUND){
            keyState |= 0x10000;
            return;
        }else if(keyCode == Canvas.KEY_STAR){
            keyState |= 0x20000;
            return;
        }else if(keyCode == -21){
            keyState |= 0x2000;
            return;
        }else if(keyCode == - 22){
            keyState |= 0x4000;
            return;
        }

        int a = getGameAction(keyCode);
        // Game actions UP (1) to GAME_D (12) map to bits 1 to 12, so UP gives 0x2 and DOWN gives
        // 0x40, clear of the digit, pound, star, 0x2000 and 0x4000 bits.
        if (a >= UP && a <= GAME_D)
        {
            keyState |= (1<<a);
        }
    }
    
    public void keyReleased(int keyCode){
        if(keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9){
            keyState &= ~(1<<(keyCode-30));
            return;
        }else if(keyCode == Canvas.KEY_POUND){
            keyState &= ~0x10000;
            return;
        }else if(keyCode == Canvas.KEY_STAR){
            keyState &= ~0x20000;
            return;
        }else if(keyCode == -21){
            keyState &= ~0x2000;
            return;
        }else if(keyCode == -22){
            keyState &= ~0x4000;
            return;
        }

        int a = getGameAction(keyCode);
        if (a >= UP && a <= GAME_D)
        {
            keyState &= ~(1<<a);
        }
    }
    
    /**
     * 游戏暂停，并记录该暂停起始的时间值
     */
    public final void pause(){
        paused = true;
        pauseTime = System.currentTimeMillis();
    }
    
    public final void resume(){
        Display.getDisplay(midlet).callSerially(this);
        paused = false;
        // Moving baseTime forward by the paused span keeps now and the slot start times
        // continuous, so timers do not all fall due at once after a long pause.
        baseTime += (System.currentTimeMillis() - pauseTime);
    }
    
    /**
     * 开始重复执行任务<i>【每次执行后刷新下一次时间进度】</i>
     * <br/>
     * @param s 任务群【如果为null，那么定位使用<tt>defaultSprite</tt>】
     * @param n 任务号
     * @param intervalms 计时毫秒
     */
    public final void startTimer(Sprite s, int n, int intervalms){
        // A null sprite means defaultSprite. Restarting a running slot resets its start time to
        // now and its interval, and the state word Integer.MIN_VALUE clears any pause or one-shot
        // bit.
        s = (s == null) ? defaultSprite : s;
        
        // A sprite is registered only on its first active slot, taking a freed index before
        // extending activeCount; the registry has 64 entries.
        if(s.activeSlots == 0){
            if(freeTop >= 0){
                activeSprites[freeIndices[freeTop--]] = s;
            }else{
                activeSprites[activeCount++] = s;
            }
        }
        
        while(n >= s.slots.length){
            s.expand();
        }
        
        // Counting only slots that were inactive keeps activeSlots equal to the number of running
        // slots when an active slot is restarted.
        if(s.slots[n][0] == 0){
            s.activeSlots++;
        }
        
        //标记为活动（重复执行）
        s.slots[n][0] = Integer.MIN_VALUE;
        
        //立即设置定时器时间进度为当前时间
        s.slots[n][1] = now;
        
        //设置计时间隔
        s.slots[n][2] = intervalms;
    }
    
    /**
     * 开始单次执行任务【执行一次后即从队列里面剔除】
     * <br/>
     * @param s 任务群【如果为null，那么定位使用<tt>defaultSprite</tt>】
     * @param n 任务号
     * @param intervalms 计时毫秒
     */
    public final void startOneShotTimer(Sprite s, int n, int intervalms){
        // Works like startTimer(), but the state word -1610612736 equals 0x80000000 | 0x20000000,
        // adding the one-shot bit so run() clears the slot after it fires once.
        s = (s == null) ? defaultSprite : s;

        if(s.activeSlots == 0){
            if(freeTop >= 0){
                activeSprites[freeIndices[freeTop--]] = s;
            }else{
                activeSprites[activeCount++] = s;
            }
        }

        while(n >= s.slots.length){
            s.expand();
        }

        if(s.slots[n][0] == 0){
            s.activeSlots++;
        }

        //标记为活动且单次执行
        s.slots[n][0] = -1610612736;

        //立即设置定时器时间进度为当前时间
        s.slots[n][1] = now;

        //设置计时间隔
        s.slots[n][2] = intervalms;
    }
    
    public final void stopTimer(Sprite s, int n){
        s = (s == null) ? defaultSprite : s;
        
        if(s.slots.length <= n){
            return;
        }
        
        if(s.slots[n][0] == 0){//非活动
            return;
        }
        
        //设置：Timer 为 非活动
        s.slots[n][0] = 0;
        
        if(--s.activeSlots <= 0){
            //小于等于0，表示，需要调用【startOneShotTimer(Sprite s, int n, int intervalms)】、【startTimer(Sprite s, int n, int intervalms)】才能开启该定时器
            int i = activeCount;
            do{
                if(--i < 0){
                    return;
                }
            }while(activeSprites[i] != s);
            
            //已经被设置：Sprite's Timer 为 非活动
            activeSprites[i] = null;
            freeIndices[++freeTop] = i;
        }
    }
    
    public final void addToLayer(Sprite s, int layer){
        if(layer > maxLayer){
            maxLayer = layer;
        }
        
        // An existing layer is scanned so a sprite already in it is not added twice. layer must be
        // below 16, and each layer array has 16 entries and is never grown.
        if((layerCounts[layer] != 0) || (layers[layer] != null)){
            s = (s == null) ? defaultSprite : s;
            
            int i = layerCounts[layer];
            
            //已在该层中则不重复添加
            do{
                if(--i < 0){
                    layers[layer][layerCounts[layer]++] = (s == null) ? defaultSprite : s;
                    return;
                }
            }while(s != layers[layer][i]);
        }else{
            layers[layer] = new Sprite[16];
            
            layers[layer][layerCounts[layer]++] = (s == null) ? defaultSprite : s;
        }
    }
}
