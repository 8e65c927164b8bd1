/*
 * Keeps two slider values per shape category, with a separate pair stored for shapes that
 * ShapeObject.isSpecialShape reports as special. It also supplies the label and the resource name
 * for each slider. setDefaultValues must run before any setter or getter with a category index of
 * 0 or more, because it fills the list with one entry per ShapeObject.shapeCategoryList element
 * and loads the labels. Every accessor calls isSpecialShape to choose a slot. The first slider is
 * always thickness, and the second is roundness for special shapes and opacity otherwise.
 */
package com.minovo.nicecam.deco.shape;

import android.content.Context;

import com.minovo.nicecam.R;

import java.util.ArrayList;

public class ShapeSeekBarValues {

	/**
	 * Defaults for ordinary shapes: 0 for the first slider and 100 for the second.
	 */
	private final float PROGRESS_DEFAUL_FIRST = 0.0f;
	private final float PROGRESS_DEFAUL_SECOND = 100.0f;
	
	/**
	 * Defaults for special shapes: 25 for the first slider and 0 for the second.
	 */
	private final float PROGRESS_DEFAUL_SPECIAL_FIRST = 25.0f;
	private final float PROGRESS_DEFAUL_SPECIAL_SECOND = 0.0f;
	
	/**
	 * Resource names returned by the getFirst/SecondProgressResId methods, chosen by the same
	 * special-shape test as the labels.
	 */
	private final String progress_res_opacity = "bar_but_off";
	private final String progress_res_round = "bar_but_radius";
	private final String progress_res_thickness = "bar_but_thickness";
	
	/**
	 * Localized labels loaded in setDefaultValues; they are null until it has run.
	 */
	private String	progress_name_thickness ;
	private String	progress_name_round ;
	private String	progress_name_opacity ;
		
	/**
	 * Indexed by category, in the same order as ShapeObject.shapeCategoryList.
	 */
	private ArrayList<ShapeValues> values = new ArrayList<ShapeValues>();
	
	public void setDefaultValues(Context context) {
		// Clearing first makes a repeated call reset every category to its defaults instead of
		// appending a second set of entries.
		if(!values.isEmpty()) {
			values.clear();
		}
		
		// Each entry gets all four defaults, so the ordinary and special slots both start
		// initialized.
		for(int i =0 ; i < ShapeObject.shapeCategoryList.size() ;i++) {
			ShapeValues object = new ShapeValues (
					PROGRESS_DEFAUL_FIRST,
					PROGRESS_DEFAUL_SECOND,
					PROGRESS_DEFAUL_SPECIAL_FIRST,
					PROGRESS_DEFAUL_SPECIAL_SECOND
					);
			values.add(object);
		}

		progress_name_thickness =   context.getString(R.string.shape_thickness);
		progress_name_round =   context.getString(R.string.shape_roundness);
		progress_name_opacity =   context.getString(R.string.shape_opacity);
	}

    public void setFirstValue(int category_index, int shape_index,float value ){
    	// An index past the list size throws, so setDefaultValues must have filled the list first.
    	values.get(category_index).setFirstValue(category_index, shape_index, value) ;
    }
    
    public void setSecondValue(int category_index, int shape_index ,float value){
    	values.get(category_index).setSecondValue(category_index, shape_index, value) ;
    }
    

    public float getFirstValue(int category_index, int shape_index ){
    	// -1 means no category and reads the default instead of a stored value; for example, a
    	// special shape gives 25 and an ordinary one gives 0.
    	if(category_index == -1) {
    		return getFirstDefaultValue(category_index, shape_index) ;
    	}
    	return values.get(category_index).getFirstValue(category_index, shape_index) ; 
    }

    public float getSecondValue(int category_index, int shape_index ){
    	if(category_index == -1) {
    		return getSecondDefaultValue(category_index, shape_index) ;
    	}
    	return values.get(category_index).getSecondValue(category_index, shape_index) ;
    }
    
    public float getFirstDefaultValue(int category_index, int shape_index ){
    	
    	float defaultValue = 0;
    	
    	// The result depends only on the special-shape test: 25 for a special shape, otherwise 0.
    	if(ShapeObject.isSpecialShape(category_index, shape_index)) {
    		defaultValue = PROGRESS_DEFAUL_SPECIAL_FIRST;
    	} else {
    		defaultValue = PROGRESS_DEFAUL_FIRST;
    	}
    	return defaultValue ;
    }
    
    public float getSecondDefaultValue(int category_index, int shape_index ){
    	
    	float defaultValue = 0;
    	
    	if(ShapeObject.isSpecialShape(category_index, shape_index)) {
    		defaultValue = PROGRESS_DEFAUL_SPECIAL_SECOND;
    	} else {
    		defaultValue = PROGRESS_DEFAUL_SECOND;
    	}
    	return defaultValue ;
    }
    
    /**
     * Both arguments are ignored; the first slider is labelled thickness for every shape.
     */
    public String getFirstProgressName(int category_index, int shape_index ) {
    	
    	String progress_name = "" ;
    	
    	progress_name = progress_name_thickness;
    	
    	return progress_name;
    }
    
    public String getSecondProgressName(int category_index, int shape_index ) {
    	
    	String progress_name = "" ;
    	
    	// Keeps the same branch as getSecondProgressResId, so each label matches its resource
    	// name.
    	if(ShapeObject.isSpecialShape(category_index, shape_index)) {
    		progress_name = progress_name_round;
    	} else {
    		progress_name = progress_name_opacity;
    	}
    	return progress_name;
    }
    
    public String getFirstProgressResId(int category_index, int shape_index ) {
    	return progress_res_thickness;
    }
    
    public String getSecondProgressResId(int category_index, int shape_index ) {

    	String res_id= "" ;
    	
    	if(ShapeObject.isSpecialShape(category_index, shape_index)) {
    		res_id = progress_res_round;
    	} else {
    		res_id = progress_res_opacity;
    	}
    	return res_id;
    }

	/**
	 * After this, getters with an index of 0 or more throw until setDefaultValues repopulates the
	 * list.
	 */
	public void removeAllValues() {
		if(values != null) {
			values.clear();
		}
	}

	/**
	 * One category's values: an ordinary pair and a special pair exist side by side, and the shape
	 * index passed to each method decides which pair is read or written.
	 */
	private class ShapeValues{
		private float firstValue = 0 ;
		private float secondsValue = 0 ;
		private float specialFirstValue = 0 ;
		private float specialSecondValue = 0 ;
		
		ShapeValues(float firstValue ,float secondValue, float specialFirstValue, float specialSecondValue) {
			this.firstValue = firstValue ;
			this.secondsValue = secondValue ;
			this.specialFirstValue = specialFirstValue ;
			this.specialSecondValue = specialSecondValue ;
		}


		/**
		 * Writes only one slot, so setting thickness for a special shape leaves the ordinary
		 * thickness unchanged.
		 */
		public void setFirstValue(int category_index, int shape_index,float firstValue ){
			if(ShapeObject.isSpecialShape(category_index, shape_index)) {
				this.specialFirstValue = firstValue ;					
			} else {
				this.firstValue = firstValue ;					
			}			
		}
		public void setSecondValue(int category_index, int shape_index ,float secondValue){
			if(ShapeObject.isSpecialShape(category_index, shape_index)) {
				this.specialSecondValue = secondValue ;					
			} else {
				this.secondsValue = secondValue ;					
			}			
		}

		public float getFirstValue(int category_index, int shape_index) {
			if(ShapeObject.isSpecialShape(category_index, shape_index)) {
				return this.specialFirstValue ;					
			} else {
				return this.firstValue ;					
			}
		}

		public float getSecondValue(int category_index, int shape_index) {
			if(ShapeObject.isSpecialShape(category_index, shape_index)) {
				return this.specialSecondValue ;					
			} else {
				return this.secondsValue ;					
			}
		}
	}
}
