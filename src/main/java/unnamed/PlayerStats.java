/*
 * Player statistics built on Actor. The getMax and getBase methods derive their values from level,
 * and level comes from exp checked against a static threshold table. Each of those methods calls
 * updateLevel first, so reading a stat can raise the level and refill hp and mp as a side effect.
 * Attack and defense are scaled by percentage bonuses summed from effects entries whose value is
 * 1. buffs holds stacks of Item objects with counts, which useBuff spends to restore a percentage
 * of max hp or mp.
 */
package unnamed;

import java.util.Vector;

/**
 * Holds the player's numbers. The field level is set by updateLevel; hp is capped by getMaxHp and
 * mp by getMaxMp.
 */
public final class PlayerStats extends Actor
{

    public PlayerStats(TileSet sprite)
    {
        super(sprite);
        new StatTemplate();
        bonusHp = 0;
        bonusMp = 0;
        levelUp = false;
        name = "宇文术学";
        // Rebuilds the shared static table. The result is the same for every instance, so a second
        // player only rewrites equal values.
        initLevelThresholds();
        alive = true;
        level = 1;
        baseHp = getBaseHp();
        baseMp = getBaseMp();
        attack = getBaseAttack();
        defense = getBaseDefense();
        maxHp = getMaxHp();
        // Health and mana both start at their maximums.
        hp = maxHp;
        speed = getMaxMp();
        mp = speed;
        // Effects 1 and 7 count toward the attack and defense bonus only if their Equipment value
        // is 1.
        addEffect(1);
        addEffect(7);
    }

    // Each threshold grows by (12 - i / 10) percent over the previous one
    private static void initLevelThresholds()
    {
        int curHp = 30;
        levelThresholds[0] = curHp;
        for(int i = 1; i <= 100; i++)
        {
            // Takes an integer percent of the running value: i = 1 gives 30 + 360 / 100 = 33, i =
            // 2 gives 33 + 396 / 100 = 36, and from i = 10 the rate drops to 11 percent.
            curHp += curHp * (12 - i / 10) / 100;
            levelThresholds[i] = curHp;
        }

    }

    /**
     * Returns -1 for an empty list and 3 when the matching stack restores nothing. It returns 0
     * when the stats that stack restores are already full, and 2 when the last unit is used and
     * the stack removed. It returns 1 when a unit is used with some left, or when no stack has
     * that id with a count of at least 1.
     */
    public final int useBuff(int buffId)
    {
        if(buffs.size() == 0)
            return -1;
        for(int i = 0; i < buffs.size(); i++)
        {
            Item buff = (Item)buffs.elementAt(i);
            if(buff.itemId != buffId || buff.count < 1)
                continue;
            if(buff.mpValue == 0 && buff.hpValue == 0)
                return 3;
            if(hp == getMaxHp() && mp == getMaxMp())
                return 0;
            if(hp == getMaxHp() && mp < getMaxMp() && buff.mpValue == 0)
                return 0;
            if(hp < getMaxHp() && mp == getMaxMp() && buff.hpValue == 0)
                return 0;
            buff.count--;
            if(hp < getMaxHp())
            {
                // Restores a percent of max, clamped: with max 20, hp 10 and hpValue 50 it adds
                // 10, giving hp 20.
                hp += getMaxHp() * buff.hpValue / 100;
                if(hp >= getMaxHp())
                    hp = getMaxHp();
            }
            if(mp < getMaxMp())
            {
                mp += getMaxMp() * buff.mpValue / 100;
                if(mp >= getMaxMp())
                    mp = getMaxMp();
            }
            if(buff.count <= 0)
            {
                buffs.removeElementAt(i);
                return 2;
            }
            return 1;
        }

        return 1;
    }

    /**
     * Stacks by id: an existing entry gains one count, otherwise a new Item is appended.
     */
    public final void addBuff(int buffId)
    {
        if(buffs.size() == 0)
        {
            buffs.addElement(new Item(buffId));
            return;
        }
        boolean foundBuff = false;
        for(int i = 0; i < buffs.size(); i++)
        {
            Item buff = (Item)buffs.elementAt(i);
            if(buff.itemId == buffId)
            {
                buff.count++;
                foundBuff = true;
                break;
            }
        }

        if(!foundBuff)
            buffs.addElement(new Item(buffId));
    }

    public final void removeBuff(int buffId)
    {
        if(buffs.size() == 0)
            return;
        for(int i = 0; i < buffs.size(); i++)
        {
            Item buff = (Item)buffs.elementAt(i);
            if(buff.itemId == buffId)
            {
                // Only the first matching stack is touched. If any count remains, it is put back
                // at the end of the vector, so its position changes.
                buffs.removeElementAt(i);
                buff.count--;
                if(buff.count > 0)
                    buffs.addElement(buff);
                return;
            }
        }

    }

    public final void addEffect(int effectId)
    {
        effects.addElement(new Equipment(effectId));
    }

    public final void addSkill(int skillId)
    {
        skills.addElement(new StatTemplate(skillId));
    }

    /**
     * At level 1 the base is 12, so 20 + 12 * 1 * 1 / 15 = 20. At level 10 the base is 32, so 20 +
     * 3200 / 15 = 233.
     */
    public final int getMaxHp()
    {
        updateLevel();
        return 20 + (getBaseHp() * level * level) / 15;
    }

    /**
     * At level 1 this gives 6 + 4 / 10 = 6.
     */
    public final int getMaxMp()
    {
        updateLevel();
        return level * 6 + (getBaseMp() * level) / 10;
    }

    public final int getAttackDamage(int enemyDefense)
    {
        // Damage is 3 * attack - 2 * defense, floored at 0; attack 18 against defense 20 gives 14.
        if(getBaseAttack() * 3 - enemyDefense * 2 < 0)
            return 0;
        if(getBaseAttack() * 3 - enemyDefense * 2 > 0)
            return getBaseAttack() * 3 - enemyDefense * 2;
        else
            return 0;
    }

    public final int getWaterSkillDamage()
    {
        return getBaseAttack() * 2 + getBaseMp();
    }

    public final int getFireSkillDamage()
    {
        return getBaseAttack() * 3 + getBaseMp();
    }

    private int sumEquippedAttack()
    {
        int bonus = 0;
        int s = effects.size();
        for(int i = 0; i < s; i++)
        {
            Equipment eq = (Equipment)effects.elementAt(i);
            if(eq.value == 1)
                bonus += eq.power;
        }

        return bonus;
    }

    private int sumEquippedDefense()
    {
        int bonus = 0;
        int s = effects.size();
        for(int i = 0; i < s; i++)
        {
            Equipment eq = (Equipment)effects.elementAt(i);
            if(eq.value == 1)
                bonus += eq.defense;
        }

        return bonus;
    }

    /**
     * Lowers mp by 30 percent of getMaxMp, clamped at zero.
     */
    public final int castWaterSkill()
    {
        mp = getMp() - getMaxMp() * 30 / 100;
        if(mp <= 0)
            mp = 0;
        return getWaterSkillDamage();
    }

    public final int castFireSkill()
    {
        // Costs 40 percent of max mp, rounded down; at a max of 6 that is 2, against 1 for
        // castWaterSkill.
        mp = getMp() - getMaxMp() * 40 / 100;
        if(mp <= 0)
            mp = 0;
        return getFireSkillDamage();
    }

    public final int getBaseAttack()
    {
        updateLevel();
        if(level == 1)
            return 18 * (100 + sumEquippedAttack()) / 100;
        // Overwrites the attack field with the unscaled value, then compounds it by about 1/18 per
        // level: level 2 goes 18, 19, 20.
        attack = 18;
        for(int i = 1; i <= level; i++)
            attack += attack / 18;

        return (attack + 0) * (100 + sumEquippedAttack()) / 100;
    }

    public final int getBaseDefense()
    {
        updateLevel();
        if(level == 1)
            return 10 * (100 + sumEquippedDefense()) / 100;
        defense = 10;
        // Grows by a tenth per level, rounded down: level 2 goes 10, 11, 12.
        for(int i = 1; i <= level; i++)
            defense += defense * 2 / 20;

        return defense * (100 + sumEquippedDefense()) / 100;
    }

    /**
     * Takes the highest index 1..99 whose threshold exp reaches, stopping at the first miss. On a
     * rise hp and mp are refilled. getMaxHp calls back here, but level is already updated, so
     * that inner call sees no rise and does not refill again.
     */
    public final int updateLevel()
    {
        int curExp = getExp();
        int previousLevel = level;
        // For example, exp 40 passes thresholds 33, 36 and 40 but not 44, so level becomes 3. Exp
        // below 33 leaves level unchanged.
        for(int i = 1; i <= 99; i++)
            if(curExp >= levelThresholds[i])
                level = i;
            else
                break;

        // currentLevel is static, so it mirrors whichever instance updated last.
        currentLevel = level;
        if(previousLevel < level)
        {
            hp = getMaxHp();
            mp = getMaxMp();
            levelUp = true;
        }
        return level;
    }

    public final int getExp()
    {
        return exp;
    }

    public final int getBaseHp()
    {
        updateLevel();
        // Level 9 gives 28 and level 10 gives 32, since the formula changes at 10.
        if(level < 10)
            baseHp = 10 + level * 2;
        else
        if(level >= 10 && level < 100)
            baseHp = 2 + level * 3;
        return baseHp + bonusHp;
    }

    public final int getBaseMp()
    {
        updateLevel();
        // The formula changes at 10 and at 40: level 9 gives 20, level 10 gives 21, level 39 gives
        // 108 and level 40 gives 110.
        if(level < 10)
            baseMp = 2 + level * 2;
        else
        if(level >= 10 && level < 40)
            baseMp = level * 3 - 9;
        else
        if(level >= 40 && level < 100)
            baseMp = 30 + level * 2;
        return baseMp + bonusMp;
    }

    public final int getHp()
    {
        return hp;
    }

    public final int getMp()
    {
        return mp;
    }

    public Vector buffs = new Vector();
    public Vector effects = new Vector();
    public Vector skills = new Vector();
    public int bonusHp;
    public int bonusMp;
    public boolean levelUp;
    public static int currentLevel;
    public static int levelThresholds[] = new int[101];
}
