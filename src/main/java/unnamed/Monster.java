package unnamed;

/**
 * Stats for kindA and kindB are derived from PlayerStats.currentLevel. Every other kind gets fixed
 * values. Most derived stats start from gold.
 */
public final class Monster extends Actor  {
	
	public static String kindA = "野狼";
	public static String kindB = "老虎";

    public String label; // 状态标签，例如"1级野狼"

    public Monster(String kind, TileSet frameSheet) {
        super(frameSheet);
        this.name = kind;
        applyKind(kind);
    }

    /**
     * For kindA and kindB the order matters: calcSkill must fill attack before calcMaxHp reads it.
     * An unmatched kind only sets alive.
     */
    public final void applyKind(String kind) {
        alive = true;
        if (kind.equals(kindA)) {
            gold = calcLevel();
            attack = calcSkill();
            agility = calcAttack();
            luck = calcSpeed();
            defense = calcMaxHp();
            hp = defense;
            // Gold 3 gives "3级野狼".
            label = new StringBuffer().append(new Integer(gold).toString()).append("级野狼").toString();
        } else if (kind.equals(kindB)) {
            gold = calcLevel();
            attack = calcSkill();
            agility = calcAttack();
            luck = calcSpeed();
            defense = calcMaxHp();
            hp = defense;
            label = new StringBuffer().append(new Integer(gold).toString()).append("级老虎").toString();
        } else if (kind.equals("猿猴王")) {
            gold = 50;
            agility = 200;
            luck = 60;
            defense = 3000;
            hp = 3000;
            label = "猿猴王";
        } else if (kind.equals("人面兽")) {
            gold = 60;
            agility = 250;
            luck = 100;
            defense = 5000;
            hp = 5000;
            label = "龟兽王";
        } else if (kind.equals("兕")) {
            gold = 70;
            agility = 300;
            luck = 120;
            defense = 10000;
            hp = 10000;
            label = "人面兽";
        } else if (kind.equals("道吼")) {
            gold = 80;
            agility = 400;
            luck = 150;
            defense = 15000;
            hp = 15000;
            label = "恶魔龙";
        } else if (kind.equals("地翼魔")) {
            gold = 90;
            agility = 500;
            luck = 180;
            defense = 20000;
            hp = 20000;
            label = "独孤狼魔";
        }
    }

    public final void applyKindStats(String kind, int level, int attackLevel) {
        alive = true;
        if (kind.equals(kindA)) {
            setAttackByLevel(level);
            setDefenseByLevel(attackLevel);
            agility = calcAttack();
            luck = calcSpeed();
            defense = calcMaxHp();
            hp = defense;
        } else if (kind.equals(kindB)) {
            setAttackByLevel(level);
            setDefenseByLevel(attackLevel);
            agility = calcAttack();
            luck = calcSpeed();
            defense = calcMaxHp();
            hp = defense;
        }
    }

    public static int calcKindBonus(String kind, int level) {
        int bonus = 0;
        if (kind.equals(kindA)) {
            // For kindA, level 25 gives 3 and level 30 gives 5. Other kinds give 0.
            if (level < 30) bonus = 1 + level / 10; else bonus = 2 + level / 10;
        } else if (kind.equals(kindB)) {
            if (level < 30) bonus = 2 + level / 12; else bonus = 3 + level / 12;
        }
        return bonus;
    }

    public final boolean isAlive() {
        // Recomputed from hp on every call, so a value written to alive elsewhere is replaced
        // here.
        if (hp <= 0) alive = false; else alive = true;
        return alive;
    }

    /**
     * Writes gold, and levels below 1 leave it unchanged. Level 9 gives 6 and level 20 gives 12.
     */
    private void setAttackByLevel(int level) {
        if (level < 8) {
            switch (level) {
                case 1: gold = 1; break;
                case 2: gold = 1; break;
                case 3: gold = 2; break;
                case 4: gold = 2; break;
                case 5: gold = 3; break;
                case 6: gold = 4; break;
                case 7: gold = 5; break;
                default: break;
            }
        } else if (level >= 8 && level < 20) {
            gold = 2 + level / 2;
        } else if (level >= 20) {
            gold = 2 * (level / 3);
        }
    }

    private void setDefenseByLevel(int level) {
        if (level < 50) {
            // The division runs before the multiply, so level 10 gives 2 + 3*2 = 8. Level 50 gives
            // 35 and level 100 gives 60.
            attack = 2 + level / 3 * 2;
        } else if (level >= 50 && level < 100) {
            attack = 10 + level / 2;
        } else if (level >= 100) {
            attack = 20 + level / 5 * 2;
        }
    }

    /**
     * Gold 2 with attack 14 gives 20 + 56/15 = 23.
     */
    public final int calcMaxHp() {
        calcLevel();
        return 20 + (gold * gold * attack) / 15;
    }

    /**
     * With calcAttack 20 and playerAttack 10 the margin is 40, giving 10. Margins up to 30 give 0.
     */
    public final int calcDefense(int playerAttack) {
        if (3 * calcAttack() - 2 * playerAttack < 0) return 0;
        if (3 * calcAttack() - 2 * playerAttack > 30) return 3 * calcAttack() - 2 * playerAttack - 30;
        return 0;
    }

    /**
     * Overwrites agility unless gold is 1. With gold 2 the value grows from 18 to 19, then to 20.
     */
    public final int calcAttack() {
        int i;
        calcLevel();
        if (gold == 1) return 18;
        agility = 18;
        for (i = 1; i <= gold; ++i) agility += agility / 18;
        return agility + 0;
    }

    /**
     * With gold 2 the value goes 10, 12, 13, and the method returns 3. Gold 1 returns 10 with no
     * subtraction.
     */
    public final int calcSpeed() {
        int i;
        calcLevel();
        if (gold == 1) return 10;
        luck = 10;
        for (i = 1; i <= gold; ++i) luck += 2 * luck / 20;
        return luck - 10;
    }

    /**
     * Only kindA and kindB change gold, and a currentLevel below 1 leaves it as is. Level 12 gives
     * 8 for kindA and 9 for kindB.
     */
    public final int calcLevel() {
        switch (PlayerStats.currentLevel) {
            case 1:
                if (name.equals(kindA)) gold = 1; else if (name.equals(kindB)) gold = 1;
                break;
            case 2:
                if (name.equals(kindA)) gold = 1; else if (name.equals(kindB)) gold = 2;
                break;
            case 3:
                if (name.equals(kindA)) gold = 2; else if (name.equals(kindB)) gold = 2;
                break;
            case 4:
                if (name.equals(kindA)) gold = 2; else if (name.equals(kindB)) gold = 3;
                break;
            case 5:
                if (name.equals(kindA)) gold = 3; else if (name.equals(kindB)) gold = 4;
                break;
            case 6:
                if (name.equals(kindA)) gold = 4; else if (name.equals(kindB)) gold = 5;
                break;
            case 7:
                if (name.equals(kindA)) gold = 5; else if (name.equals(kindB)) gold = 6;
                break;
            default:
                if (PlayerStats.currentLevel >= 8 && PlayerStats.currentLevel < 20) {
                    if (name.equals(kindA)) gold = PlayerStats.currentLevel / 2 + 2;
                    else if (name.equals(kindB)) gold = PlayerStats.currentLevel / 2 + 3;
                } else if (PlayerStats.currentLevel >= 20) {
                    if (name.equals(kindA)) gold = 2 * (PlayerStats.currentLevel / 3);
                    else if (name.equals(kindB)) gold = 2 * (PlayerStats.currentLevel / 3) + 2;
                }
        }
        return gold;
    }

    /**
     * Gold 12 gives 38. Gold of 100 or more leaves attack unchanged.
     */
    private int calcSkill() {
        calcLevel();
        if (gold < 10) attack = 10 + 2 * gold;
        else if (gold >= 10 && gold < 100) attack = 2 + 3 * gold;
        return attack;
    }

    /**
     * Returns the current hp, not a stored maximum.
     */
    public final int getMaxHp() { return hp; }
}
