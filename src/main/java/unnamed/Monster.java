/*
 * Holds one fighter's level, hit points, attack and defense, and fills them from its kind string.
 * Two kinds use level formulas and the rest use a fixed table of stronger values. The constructor
 * stores the kind as name and then calls applyKind. calcMaxHp, calcAttack, calcDefense and
 * calcBaseHp each call calcLevel first, which rereads the shared static PlayerStats.currentLevel,
 * so their results follow the player's progress. applyKindStats is a second setup path that takes
 * its level inputs as arguments. calcDamage and calcExpReward produce combat results, and isAlive
 * resyncs the alive flag from hp.
 */
package unnamed;

/**
 * Stats for kindA and kindB are derived from PlayerStats.currentLevel. Every other kind gets fixed
 * values. Most derived stats start from level.
 */
public final class Monster extends Actor  {
	
	/**
	 * These kind strings are compared with equals in applyKind, applyKindStats, calcExpReward and
	 * calcLevel. They are static and not final, so reassigning one changes the matching for every
	 * Monster.
	 */
	public static String kindA = "野狼";
	public static String kindB = "老虎";

    public String label; // 状态标签，例如"1级野狼"

    public Monster(String kind, TileSet frameSheet) {
        super(frameSheet);
        // name must be set before applyKind runs, because the calc methods it calls reach
        // calcLevel, and calcLevel compares name against kindA and kindB.
        this.name = kind;
        applyKind(kind);
    }

    /**
     * For kindA and kindB the order matters: calcBaseHp must fill baseHp before calcMaxHp reads it.
     * An unmatched kind only sets alive.
     */
    public final void applyKind(String kind) {
        alive = true;
        if (kind.equals(kindA)) {
            level = calcLevel();
            baseHp = calcBaseHp();
            attack = calcAttack();
            defense = calcDefense();
            maxHp = calcMaxHp();
            hp = maxHp;
            // Level 3 gives "3级野狼".
            label = new StringBuffer().append(new Integer(level).toString()).append("级野狼").toString();
        } else if (kind.equals(kindB)) {
            level = calcLevel();
            baseHp = calcBaseHp();
            attack = calcAttack();
            defense = calcDefense();
            maxHp = calcMaxHp();
            hp = maxHp;
            label = new StringBuffer().append(new Integer(level).toString()).append("级老虎").toString();
        } else if (kind.equals("猿猴王")) {
            // The fixed kinds write level, attack, defense, maxHp and hp directly and never touch
            // baseHp.
            level = 50;
            attack = 200;
            defense = 60;
            maxHp = 3000;
            hp = 3000;
            label = "猿猴王";
        } else if (kind.equals("人面兽")) {
            level = 60;
            attack = 250;
            defense = 100;
            maxHp = 5000;
            hp = 5000;
            label = "龟兽王";
        } else if (kind.equals("兕")) {
            level = 70;
            attack = 300;
            defense = 120;
            maxHp = 10000;
            hp = 10000;
            label = "人面兽";
        } else if (kind.equals("道吼")) {
            level = 80;
            attack = 400;
            defense = 150;
            maxHp = 15000;
            hp = 15000;
            label = "恶魔龙";
        } else if (kind.equals("地翼魔")) {
            level = 90;
            attack = 500;
            defense = 180;
            maxHp = 20000;
            hp = 20000;
            label = "独孤狼魔";
        }
    }

    /**
     * Level and baseHp inputs come in as arguments instead of from calcLevel and calcBaseHp. Kinds
     * other than kindA and kindB only set alive, and label is never written here.
     */
    public final void applyKindStats(String kind, int playerLevel, int hpLevel) {
        alive = true;
        if (kind.equals(kindA)) {
            setLevelFor(playerLevel);
            setBaseHpFor(hpLevel);
            attack = calcAttack();
            defense = calcDefense();
            maxHp = calcMaxHp();
            hp = maxHp;
        } else if (kind.equals(kindB)) {
            setLevelFor(playerLevel);
            setBaseHpFor(hpLevel);
            attack = calcAttack();
            defense = calcDefense();
            maxHp = calcMaxHp();
            hp = maxHp;
        }
    }

    /**
     * Past the per-level part, the bonus steps up by one at level 30. kindA at level 25 gives 1 +
     * 2 = 3 and at level 30 gives 2 + 3 = 5; kindB at level 24 gives 2 + 2 = 4. Any other kind
     * earns 0.
     */
    public static int calcExpReward(String kind, int level) {
        int bonus = 0;
        if (kind.equals(kindA)) {
            if (level < 30) bonus = 1 + level / 10; else bonus = 2 + level / 10;
        } else if (kind.equals(kindB)) {
            if (level < 30) bonus = 2 + level / 12; else bonus = 3 + level / 12;
        }
        return bonus;
    }

    public final boolean isAlive() {
        // alive is recomputed from hp on every call, so any value set elsewhere is overwritten. An
        // hp of exactly 0 counts as dead.
        if (hp <= 0) alive = false; else alive = true;
        return alive;
    }

    /**
     * Writes level, and levels below 1 leave it unchanged. Level 9 gives 6 and level 20 gives 12.
     */
    private void setLevelFor(int playerLevel) {
        if (playerLevel < 8) {
            switch (playerLevel) {
                case 1: level = 1; break;
                case 2: level = 1; break;
                case 3: level = 2; break;
                case 4: level = 2; break;
                case 5: level = 3; break;
                case 6: level = 4; break;
                case 7: level = 5; break;
                default: break;
            }
        } else if (playerLevel >= 8 && playerLevel < 20) {
            level = 2 + playerLevel / 2;
        } else if (playerLevel >= 20) {
            level = 2 * (playerLevel / 3);
        }
    }

    /**
     * There are three integer bands. hpLevel 10 gives 2 + 3*2 = 8, hpLevel 60 gives 10 + 30 = 40,
     * and hpLevel 100 gives 20 + 20*2 = 60. Every int falls into one band, so baseHp is always
     * written.
     */
    private void setBaseHpFor(int hpLevel) {
        if (hpLevel < 50) {
            baseHp = 2 + hpLevel / 3 * 2;
        } else if (hpLevel >= 50 && hpLevel < 100) {
            baseHp = 10 + hpLevel / 2;
        } else if (hpLevel >= 100) {
            baseHp = 20 + hpLevel / 5 * 2;
        }
    }

    /**
     * Level 2 with baseHp 14 gives 20 + 56/15 = 23.
     */
    public final int calcMaxHp() {
        calcLevel();
        // baseHp is read as stored, so calcBaseHp or setBaseHpFor must have filled it first. The
        // product is formed before dividing, so only one rounding happens.
        return 20 + (level * level * baseHp) / 15;
    }

    /**
     * With calcAttack 20 and targetDefense 10 the margin is 40, giving 10. Margins up to 30 give 0.
     */
    public final int calcDamage(int targetDefense) {
        // calcAttack can run up to three times here, and each run recomputes level and rewrites
        // attack.
        if (3 * calcAttack() - 2 * targetDefense < 0) return 0;
        if (3 * calcAttack() - 2 * targetDefense > 30) return 3 * calcAttack() - 2 * targetDefense - 30;
        return 0;
    }

    /**
     * Overwrites attack unless level is 1. With level 2 the value grows from 18 to 19, then to 20.
     */
    public final int calcAttack() {
        int i;
        calcLevel();
        if (level == 1) return 18;
        attack = 18;
        // Each pass adds attack/18 rounded down, so growth stays at 1 per level until attack
        // reaches 36. Level 3 goes 18, 19, 20, 21.
        for (i = 1; i <= level; ++i) attack += attack / 18;
        return attack + 0;
    }

    /**
     * With level 2 the value goes 10, 12, 13, and the method returns 3. Level 1 returns 10 with no
     * subtraction.
     */
    public final int calcDefense() {
        int i;
        calcLevel();
        if (level == 1) return 10;
        defense = 10;
        // Integer division makes each pass add 2*defense/20. Level 3 goes 10, 11, 12, 13 and
        // returns 3.
        for (i = 1; i <= level; ++i) defense += 2 * defense / 20;
        return defense - 10;
    }

    /**
     * Only kindA and kindB change level, and a currentLevel below 1 leaves it as is. Level 12 gives
     * 8 for kindA and 9 for kindB.
     */
    public final int calcLevel() {
        // currentLevel values from 8 upward fall through to default. For example, 21 gives 2 *
        // (21/3) = 14 for kindA and 16 for kindB.
        switch (PlayerStats.currentLevel) {
            case 1:
                if (name.equals(kindA)) level = 1; else if (name.equals(kindB)) level = 1;
                break;
            case 2:
                if (name.equals(kindA)) level = 1; else if (name.equals(kindB)) level = 2;
                break;
            case 3:
                if (name.equals(kindA)) level = 2; else if (name.equals(kindB)) level = 2;
                break;
            case 4:
                if (name.equals(kindA)) level = 2; else if (name.equals(kindB)) level = 3;
                break;
            case 5:
                if (name.equals(kindA)) level = 3; else if (name.equals(kindB)) level = 4;
                break;
            case 6:
                if (name.equals(kindA)) level = 4; else if (name.equals(kindB)) level = 5;
                break;
            case 7:
                if (name.equals(kindA)) level = 5; else if (name.equals(kindB)) level = 6;
                break;
            default:
                if (PlayerStats.currentLevel >= 8 && PlayerStats.currentLevel < 20) {
                    if (name.equals(kindA)) level = PlayerStats.currentLevel / 2 + 2;
                    else if (name.equals(kindB)) level = PlayerStats.currentLevel / 2 + 3;
                } else if (PlayerStats.currentLevel >= 20) {
                    if (name.equals(kindA)) level = 2 * (PlayerStats.currentLevel / 3);
                    else if (name.equals(kindB)) level = 2 * (PlayerStats.currentLevel / 3) + 2;
                }
        }
        return level;
    }

    /**
     * Level 12 gives 38. A level of 100 or more leaves baseHp unchanged.
     */
    private int calcBaseHp() {
        calcLevel();
        // The formula changes at level 10: level 9 gives 10 + 18 = 28, while level 10 gives 2 + 30
        // = 32.
        if (level < 10) baseHp = 10 + 2 * level;
        else if (level >= 10 && level < 100) baseHp = 2 + 3 * level;
        return baseHp;
    }

    public final int getHp() { return hp; }
}
