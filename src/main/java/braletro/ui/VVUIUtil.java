/*
 * Builds the JSON for a tag text view, which holds the open-tag action, the tag name, colors, a
 * text size and the view type. For a null or "random" type it picks a random color pair and takes
 * the given size; for any other type it uses fixed gray colors and size 15.
 */
package braletro.ui;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class VVUIUtil {
	/**
	 * Each pair is {background, text color}.
	 */
	final static String[][] colorPairs = {
		{"#eef4fa", "#5a99fc"},
		{"#f3e5e6", "#e55c68"},
		{"#f6f1ff", "#9e84c6"},
		{"#f8efe7", "#ca956b"},
		{"#f3f3f3", "#5d6767"},
		{"#eff4fa", "#5a99fc"},
		{"#ededed", "#272727"}
	};
	
	 public static JSONObject textTagView(String name, String type, String size ) {
		 JSONObject tagjs = new JSONObject();
		 try {			  			  
			  tagjs.put("tag_action", "action_open_tag");
			  tagjs.put("tag", name);
			  // Seeded with the current time, so calls made within the same millisecond pick the
			  // same pair.
			  Random rd = new Random(System.currentTimeMillis());
			  int color=rd.nextInt(colorPairs.length);
			  int tsize = 15;
			  if(type == null  || type.equals("random")) {
					 tagjs.put("txt_color", colorPairs[color][1]);
					 try {
						 // A non-numeric or null size throws here and is caught, so the size stays
						 // 15.
						 tsize = Integer.valueOf(size);
					 } catch(Exception e) {
						 e.printStackTrace();
					 }
					 // Out-of-range sizes fall back to 15, so "30" gives 15 while "25" is kept.
					 if(tsize < 0 || tsize > 25) {
						 tsize = 15;
					 }
					 tagjs.put("txt_color", colorPairs[color][1]);
					 tagjs.put("bg_color", colorPairs[color][0]);
					  
				  } else {				  
					  tagjs.put("txt_color", "#676767");
					  tagjs.put("bg_color", "#ededed");
				  }
			  
			  tagjs.put("txt_size", tsize);
			  tagjs.put("type", "TagTextView");
			  
		  } catch (JSONException e) {
			  e.printStackTrace();
		  }
		 return tagjs;
	 }
}
