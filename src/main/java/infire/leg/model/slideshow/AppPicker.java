/*
 * Picks, once when the class loads, a random identifier from each of several string arrays and a
 * random record from a fixed list of three-string app entries. aID and bID are read at the same
 * index, so they always form a matching pair, while sID, nID and dID are drawn independently.
 * Static fields initialize in source order, so each array must be declared above the field that
 * reads it.
 */
package infire.leg.model.slideshow;

import java.util.ArrayList;
import java.util.List;

public class AppPicker {
	public static final String SAVE_DIR = "GravureGirls";
	
	private static String[] aids = { 
		
		"YOUR_A_ID_1",
		"YOUR_A_ID_2", 
		"YOUR_A_ID_3", 
		"YOUR_A_ID_4", 
		"YOUR_A_ID_5", 
		"YOUR_A_ID_6"
	};
	
	private static String[] bids = { 
		"YOUR_B_ID_1", 
		"YOUR_B_ID_2",
		"YOUR_B_ID_3",  
		"YOUR_B_ID_4", 
		"YOUR_B_ID_5", 
		"YOUR_B_ID_6"   	
	};
	
	/**
	 * One index is shared by aids and bids. Both arrays hold six entries, so any index from
	 * get_num is valid in bids too.
	 */
	private static final int idNum = get_num(aids);
	public static final String aID = aids[idNum] ;
	public static final String bID = bids[idNum] ;
	
	public static final String cID = "YOUR_C_ID";
	public static final String eID = "YOUR_E_ID";
	public static final String iGameStyle = "2"; // iGame样式代码
	
	private static String[] sids = {
		
		"YOUR_S_ID_1",
		"YOUR_S_ID_2",
		"YOUR_S_ID_3",
		"YOUR_S_ID_4",
		"YOUR_S_ID_5",
		"YOUR_S_ID_6",
		"YOUR_S_ID_7",
		"YOUR_S_ID_8",
		"YOUR_S_ID_9",
		"YOUR_S_ID_10",
		"YOUR_S_ID_11",
		"YOUR_S_ID_12",
		"YOUR_S_ID_13",
		"YOUR_S_ID_14",
		"YOUR_S_ID_15",
		"YOUR_S_ID_16",
		"YOUR_S_ID_17",
		"YOUR_S_ID_18",
		"YOUR_S_ID_19",
		
	};
	public static final String sID = get_id(sids);
	
	private static String[] nids = { 
		
		"YOUR_N_ID_1", 
		"YOUR_N_ID_2",
		"YOUR_N_ID_3",
		"YOUR_N_ID_4",
		"YOUR_N_ID_5", 			 	
	};

	public static final String nID = get_id(nids);
	public static int limitnum = 40;
	
	private static String[] dids = { 

		"YOUR_D_ID_1", 
		"YOUR_D_ID_2",
		"YOUR_D_ID_3",
		"YOUR_D_ID_4",
		"YOUR_D_ID_5", 
		"YOUR_D_ID_6",
		"YOUR_D_ID_7",
		"YOUR_D_ID_8",
		"YOUR_D_ID_9", 
		"YOUR_D_ID_10", 
		"YOUR_D_ID_11",
		"YOUR_D_ID_12", 
		"YOUR_D_ID_13",
		"YOUR_D_ID_14",
		"YOUR_D_ID_15",

	};

	public static final String dID = get_id(dids);

	/**
	 * This is picked once at class load; calling RamdomApp again makes a fresh, independent pick.
	 */
	public static String[] ra = RamdomApp();
	
	private static int get_num( String[] ids)
	{
		int idsNum;
		
		// Math.random returns a value in [0, 1), so the index falls in [0, length); with six
		// entries a draw of 0.99 gives 5. An empty array gives 0, and reading index 0 of it then
		// throws.
		idsNum = (int) (Math.random() * ids.length);
		
		return idsNum;
	
	}
	
private static String get_id( String[] ids)
{
	int idsNum, idsIndex;
	
	idsNum = ids.length;
	
	// This uses the same scaling as get_num. Trailing commas in the arrays add no element, so
	// every index reaches a real entry.
	idsIndex = (int) (Math.random() * idsNum);
	
	return ids[idsIndex];
}
public static String[] RamdomApp(){
	
	List<String[]> list = new ArrayList<String[]>();
	
	// Each record holds a one-letter key, a display title and an Android package name, in that
	// order.
	String[] app1 = { 

		"a", 
		"Beautiful Flower Clock",
		"com.lwp.flower.clock",
		
	};
	
	list.add(app1);
	
	String[] app2 = { 

		"b", 
		"Valentines Day",
		"com.ilwp.valentines.day",
		
	};

	list.add(app2);
	
	String[] app3 = { 

		"c", 
		"Peach Blossom",
		"com.ilwp.blossom.tree",
		
	};
	
	list.add(app3);
	
	String[] app4 = { 

		"d", 
		"Fairy Land LWP",
		"com.lwp.fairy.land",
		
	};
	
	list.add(app4);
	
	String[] app5 = { 

		"e", 
		"3D Fish Ponds",
		"com.ilwp.fish.ponds",
		
	};
	
	list.add(app5);
	
	String[] app6 = { 

		"f", 
		"Cool Clock LWP",
		"com.lwp.cool.clock",
		
	};
	
	list.add(app6);
	
	String[] app7 = { 

		"g", 
		"Love Hearts",
		"com.ilwp.love.heart",
		
	};
	
	list.add(app7);
	
	String[] app8 = { 

		"h", 
		"Wedding PhotoFrames",
		"com.ilwp.wedding.photoframe",
		
	};
	
	list.add(app8);
	
	String[] app9 = { 

		"i", 
		"Fresh Lotus Livewallpaper",
		"com.ilwp.fresh.lotus",
		
	};
	
	list.add(app9);
	
	String[] app10 = { 

		"j", 
		"Night Firefly 3D",
		"com.ilwp.night.firefly",
		
	};
	
	list.add(app10);
	
	String[] app11 = { 

		"k", 
		"Beautiful Xmas PhotoFrames",
		"com.lwp.xmas.photoframes",
		
	};
	
	list.add(app11);
	
	String[] app12 = { 

		"l", 
		"Beautiful Scenery Clock",
		"com.ilwp.beautiful.clock",
		
	};
	
	list.add(app12);
	
	String[] app13 = { 

		"m", 
		"Beautiful Scenery 3D",
		"com.lwp.beautiful.scenery",

	}; 
	
	list.add(app13);
	
	String[] app14 = { 

		"n", 
		"Aquarium Photo Frames",
		"com.newlwp.ocean.photoframes",
		
	};
	
	list.add(app14);
	
	String[] app15 = { 

		"o", 
		"Cartoon Ocean Aquarium",
		"com.ilwp.aquarium.clock",
		
	};
	
	list.add(app15);
	
	String[] app16 = { 

		"p", 
		"Flowers and Butterflies", 
		"com.newlwp.flower.butterfly",
		
	};
	
	list.add(app16);
	
	String[] app17 = { 

		"q", 
		"Romatic Love", 
		"com.newlwp.romatic.love",
		
	};
	
	list.add(app17);
	
	String[] app18 = { 

		"r", 
		"Real Ocean Aquarium",
		"com.newlwp.ocean.aquarium",
		
	};
	
	list.add(app18);
	
	String[] app19 = { 

		"s", 
		"Autumn Falling Leaves", 
		"com.newlwp.autumn.leaves",
		
	};
	
	list.add(app19);
	
	String[] app20 = { 

		"t", 
		"Happy Birthday", 
		"com.lwp.happy.birthday",
		
	};
	
	list.add(app20);
	
	int idsNum = list.size();
	
	// Each of the twenty records is equally likely, and the list is rebuilt on every call.
	int idsIndex = (int) (Math.random() * idsNum);
	
	return list.get(idsIndex);
	
	
	};
	

};
