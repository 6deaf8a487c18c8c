/*
 * Item is an inventory entry: an id plus a name, hp and mp values and a count. applyStats fills
 * these fields from a fixed table for ids 1 to 10 and leaves them at their defaults for other ids.
 * getItemName returns a name from the same ids without creating an Item.
 */
package unnamed;

// 物品类
public final class Item {
	public int itemId; 		//物品ID
	public String itemName; //物品名称；
	public int hpValue;		//生命值
	public int mpValue;		//魔力值
	public int count;		//物品数量
	
	/**
	 * All fields keep their defaults: id 0, null name, zero values and count 0.
	 */
	public Item() {
		
	}
	
	public Item(int itemId) {///创建一个指定ID的物品，没有指定数量，默认为1。
		this.itemId = itemId;
		applyStats();
	}
	
	public Item (int itemId, int count)///创建一个指定ID和数量的物品
	{
		this.itemId = itemId;
		// For example, new Item(3, 5) gives 人参 with hpValue 30, mpValue 20 and count 5.
		setCount(count);
	}
	
	private void applyStats() {
		switch (itemId)
		{  
		   case 1 : itemName = "陈年酒"; hpValue = 10; mpValue = 10; count = 1; break; 
		   case 2 : itemName = "雪莲花"; hpValue = 20; mpValue = 30; count = 1; break;  
		   case 3 : itemName = "人参"; hpValue = 30; mpValue = 20; count = 1; break; 
		   case 4 : itemName = "狼肉"; hpValue = 10; mpValue = 0; count = 1; break;
		   case 5 : itemName = "虎肉"; hpValue = 15; mpValue = 0; count = 1; break; 
		   case 6 : itemName = "红花果"; hpValue = 30; mpValue = 30; count = 1; break;
		   case 7 : itemName = "绿花果"; hpValue = 25; mpValue = 25; count = 1; break;
		   case 8 : itemName = "红药粉"; hpValue = 35; mpValue = 15; count = 1; break;
		   case 9 : itemName = "绿药粉"; hpValue = 30; mpValue = 25; count = 1; break;
		   case 10 : itemName = "还魂草"; hpValue = 0; mpValue = 0; count = 1; break;
		}
	}
	
	private void setCount(int increment)
	{
		// applyStats resets count to 1, so it must run before the count is assigned, or the given
		// count would be lost.
		applyStats();
		this.count = increment;
	}
	
	// 得到物品名称
	public static String getItemName(int id) {
		// Ids outside 1 to 10 return an empty string rather than null.
		String name = "";
		
		switch (id) {
			case 1: name = "陈年酒";		break;
			case 2: name = "雪莲花";		break;
			case 3: name = "人参"; 		break;
			case 4: name = "狼肉"; 		break;
			case 5: name = "虎肉"; 		break;
			case 6: name = "红花果";	 	break;
			case 7: name = "绿花果";	 	break;
			case 8: name = "红药粉";		break;
			case 9: name = "绿药粉";		break;
			case 10: name = "还魂草";		break;
		}
		
		return name;
	}

	
}
