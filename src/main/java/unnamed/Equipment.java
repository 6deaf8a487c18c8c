/*
 * Holds one piece of gear as public fields: a type code, a display name and power, defense and
 * value numbers. Equipment(int) fills name, power and defense from the fixed table in
 * loadDefaults. The four-argument constructor goes through setStats, which takes the name from the
 * same type codes but the numbers from its arguments. Types 1 to 12 are the only codes either
 * table knows; any other code leaves name null and the numbers at zero.
 */
package unnamed;

public final class Equipment {
    public String name;
    /**
     * Type code that selects the name in both tables; it is stored even when it matches no case.
     */
    public int type;
    public int power;
    public int defense;
    /**
     * Only the four-argument constructor sets value; Equipment(int) leaves it at 0.
     */
    public int value;

    /**
     * Leaves every field at its Java default (null name, zeros), so all fields must be assigned
     * directly afterwards.
     */
    public Equipment() {
    }

    public Equipment(int type) {
        this.type = type;
        // type has to be assigned first because loadDefaults switches on the field. Example: new
        // Equipment(3) gives power 20, defense 6 and value 0.
        loadDefaults();
    }

    public Equipment(int type, int power, int defense, int value) {
        // Example: new Equipment(2, 50, 1, 100) gets the table name for type 2 but power 50, not
        // the table's 15; new Equipment(13, 5, 5, 5) keeps type 13 with a null name and all stats
        // 0.
        this.setStats(type, power, defense, value);
    }

    /**
     * Reads only this.type; a code outside 1 to 12 matches no case, so nothing is assigned and
     * name stays null.
     */
    private void loadDefaults() {
        // Swords (type 1-6), armour (type 7-12)
        switch (type) {
            case 1:
                name = "黑铁剑";
                power = 10;
                defense = 2;
                break;
            case 2:
                name = "青铜剑";
                power = 15;
                defense = 4;
                break;
            case 3:
                name = "寒铁剑";
                power = 20;
                defense = 6;
                break;
            case 4:
                name = "黄金剑";
                power = 24;
                defense = 8;
                break;
            case 5:
                name = "白金剑";
                power = 28;
                defense = 10;
                break;
            case 6:
                name = "轩辕剑";
                power = 30;
                defense = 12;
                break;
            case 7:
                name = "黑铁甲";
                power = 2;
                defense = 8;
                break;
            case 8:
                name = "青铜甲";
                power = 4;
                defense = 12;
                break;
            case 9:
                name = "寒铁甲";
                power = 6;
                defense = 16;
                break;
            case 10:
                name = "黄金甲";
                power = 8;
                defense = 20;
                break;
            case 11:
                name = "白金甲";
                power = 10;
                defense = 24;
                break;
            case 12:
                name = "天蚕甲";
                power = 12;
                defense = 30;
                break;
        }
    }

    /**
     * The stats are assigned inside each case rather than once, so an unmatched type drops the
     * passed power, defense and value as well as the name.
     */
    private void setStats(int type, int power, int defense, int value) {
        this.type = type;
        switch (this.type) {
            case 1:
                name = "黑铁剑";
                this.power = power;
                this.defense = defense;
                this.value = value;
                break;
            case 2:
                name = "青铜剑";
                this.power = power;
                this.defense = defense;
                this.value = value;
                break;
            case 3:
                name = "寒铁剑";
                this.power = power;
                this.defense = defense;
                this.value = value;
                break;
            case 4:
                name = "黄金剑";
                this.power = power;
                this.defense = defense;
                this.value = value;
                break;
            case 5:
                name = "白金剑";
                this.power = power;
                this.defense = defense;
                this.value = value;
                break;
            case 6:
                name = "轩辕剑";
                this.power = power;
                this.defense = defense;
                this.value = value;
                break;
            case 7:
                name = "黑铁甲";
                this.power = power;
                this.defense = defense;
                this.value = value;
                break;
            case 8:
                name = "青铜甲";
                this.power = power;
                this.defense = defense;
                this.value = value;
                break;
            case 9:
                name = "寒铁甲";
                this.power = power;
                this.defense = defense;
                this.value = value;
                break;
            case 10:
                name = "黄金甲";
                this.power = power;
                this.defense = defense;
                this.value = value;
                break;
            case 11:
                name = "白金甲";
                this.power = power;
                this.defense = defense;
                this.value = value;
                break;
            case 12:
                name = "天蚕甲";
                this.power = power;
                this.defense = defense;
                this.value = value;
                break;
        }
    }
}
