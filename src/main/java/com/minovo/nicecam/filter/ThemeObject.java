/*
 * Describes one filter group read from a theme XML element: its names, image and thumb, the
 * function and slider type lists, the filters it contains, clarity values, and premium and review
 * flags. The Node constructor runs the private setters, which parse '|'-separated attributes, and
 * builds a FunctionObject for each function type, using per-function defaults when they are given.
 * Callers receive copies of the lists, and getSeekBarFunctionsWithFunctions picks which functions
 * get sliders, in slider order.
 */
package com.minovo.nicecam.filter;

import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ThemeObject {
	// variable
	private String name;
	/**
	 * Both names are set from the XML; the list-based constructor sets name to name2 as well.
	 */
	private String name2;
	private ArrayList<String> function;
	private ArrayList<String> slider;
	private String image;
	private String thumb;
	private ArrayList<FilterObject> rkFilter;
	/**
	 * Template functions built only by the Node constructor. copyFunctions hands out copies so
	 * that editing does not change these.
	 */
	private ArrayList<FunctionObject> rkFunction;
	private ArrayList<Float> clarity;
	/**
	 * The last '|' token of the clarity attribute, kept as text instead of being parsed as a
	 * number.
	 */
	private String clarityBlend;
	private String use_slider_types;

	private boolean isPremium = false;
	private boolean isFreeReview = false;

	/**
	 * Stays -1 until a caller sets it through setFilterStartIndex.
	 */
	private int filterStartIndex = -1;
	/**
	 * Only the Node constructor sets this; after the list-based constructor it stays -1.
	 */
	private int filterCount = -1;

	/**
	 * Stores the given lists as references and builds no FunctionObjects.
	 */
	public ThemeObject(String name2, ArrayList<String> function,
					   ArrayList<String> slider, String image, String thumb, ArrayList<FilterObject> rkFilter,
					   ArrayList<Float> clarity, String clarityBlend, String use_slider_types)
	{
		this.name2 = name2;
		this.name = name2;
		this.function = function;
		this.slider = slider;
		this.image = image;
		this.thumb = thumb;
		this.rkFilter = rkFilter;
		this.clarity = clarity;
		this.clarityBlend = clarityBlend;
		this.use_slider_types = use_slider_types;
	}

	public ThemeObject(Node node)
	{
		Element theme = (Element)node;

		//group name
		setGroupName(theme.getAttribute("name"), theme.getAttribute("name2"));

		//function : 전체 function
		setFunction(theme.getAttribute("function"));

		//slider : 그룹에 선택된 function name
		setSlider(theme.getAttribute("slider"));

		//filter
		if( rkFilter == null )
		{
			rkFilter = new ArrayList<FilterObject>();
		}
		rkFilter.clear();
		// getElementsByTagName matches "filter" elements at any depth under the theme, not just
		// direct children.
		NodeList filterLit = theme.getElementsByTagName("filter");
		for (int k = 0; k < filterLit.getLength(); k++)
		{
			Node filter = filterLit.item(k);
			if (filter.getNodeType() == Node.ELEMENT_NODE)
			{

				rkFilter.add(new FilterObject(filter));
			}
		}

		filterCount = rkFilter.size();

		// Gives null when the attribute is absent or empty, and otherwise one float per non-empty
		// token.
		ArrayList<Float> functionDefault = parseFunctionDefault(theme.getAttribute("function_default"));

		if( rkFunction == null )
		{
			rkFunction = new ArrayList<FunctionObject>();
		}
		rkFunction.clear();
		for( int i = 0; i < function.size(); i++ )
		{
			FunctionObject obj = new FunctionObject();
			obj.init();
			// The index in the function list becomes the code, so codes follow attribute order
			// starting at 0.
			obj.functionCode = i;

			// Without defaults each function takes its type's own range and default.
			if (functionDefault == null || functionDefault.isEmpty()) {
				obj.setFunctionType(function.get(i), null);
			} else {
				// Defaults are matched to functions by position: with function "opacity|fade" and
				// function_default "1|0.3", fade gets 0.3.
				obj.setFunctionType(function.get(i), String.format(Locale.US, "%f", functionDefault.get(i)));
			}

			rkFunction.add(obj);
		}

		// These setters leave their field unchanged when the attribute is empty, and getAttribute
		// returns "" for a missing attribute.
		setFilterGroupImage(theme.getAttribute("image"));
		setFilterGroupThumb(theme.getAttribute("thumb"));
		setClarity(theme.getAttribute("clarity"));
		setUseSliderType(theme.getAttribute("use_slider_types"));

		setPremiumState(theme.getAttribute("premium"));
		setFreeReview(theme.getAttribute("free_with_review"));
	}

	public void setFilterStartIndex(int index)
	{
		filterStartIndex = index;
	}

	public int getFilterStartIndex()
	{
		return filterStartIndex;
	}

	public int getFilterCount()
	{
		return filterCount;
	}

	//get
	public String getFilterGroupName()
	{
		return name;
	}

	public String getFilterGroupName2()
	{
		return name2;
	}

	/**
	 * New lists are returned, so callers can add or remove items without changing the theme. The
	 * elements themselves are shared.
	 */
	public ArrayList<String> getFilterGroupFunction()
	{
		return new ArrayList<String>(function);
	}

	public ArrayList<String> getFilterGroupSlider()
	{
		return new ArrayList<String>(slider);
	}

	public String getFilterGroupImage()
	{
		return image;
	}

	public String getFilterGroupThumb()
	{
		return thumb;
	}

	public ArrayList<Float> getClarity()
	{
		return new ArrayList<Float>(clarity);
	}

	public String getClarityBlend()
	{
		return clarityBlend;
	}

	public String getUseSliderType()
	{
		return use_slider_types;
	}

	public ArrayList<FilterObject> getFilterList()
	{
		return new ArrayList<FilterObject>(rkFilter);
	}

	/**
	 * Returns the stored object itself, not a copy.
	 */
	public FilterObject getFilterAt( int index ) {
		return rkFilter.get(index);
	}

	public boolean isPremium()
	{
		return isPremium;
	}

	public boolean isFreeReview()
	{
		return isFreeReview;
	}

	/**
	 * Each element is rebuilt through FunctionObject.copy, so callers get fresh objects with empty
	 * dictionaries.
	 */
	public ArrayList<FunctionObject> copyFunctions() {
		ArrayList<FunctionObject> objects = new ArrayList<FunctionObject>();
		for( int i = 0; i < rkFunction.size(); i++ )
		{
			objects.add(rkFunction.get(i).copy());
		}
		return objects;
	}

	/**
	 * The copies have empty dictionaries, so resetValue only sets each value to its defaultValue.
	 */
	public ArrayList<FunctionObject> copyFunctionsDefaultValue() {
		ArrayList<FunctionObject> objects = copyFunctions();
		for( int i = 0; i < objects.size(); i++ )
		{
			objects.get(i).resetValue();
		}
		return objects;
	}

	public ArrayList<FunctionObject> getSeekBarFunctionsWithFunctions(ArrayList<FunctionObject> functions) {
		return getSeekBarFunctionsWithFunctions(functions, getFilterGroupSlider());
	}

	/**
	 * Output order follows sliders, and each slider takes the first function with a matching type.
	 * With sliders [opacity, fade] and function types [fade, opacity], the result is [opacity,
	 * fade]. Sliders with no match are dropped, and the objects returned are the caller's own, not
	 * copies.
	 */
	public ArrayList<FunctionObject> getSeekBarFunctionsWithFunctions(ArrayList<FunctionObject> functions, ArrayList<String> sliders) {
		ArrayList<FunctionObject> seekbarFunctions = new ArrayList<FunctionObject>();
		for (int i = 0; i < sliders.size(); i++) {
			String sliderName = sliders.get(i);
			for (int j = 0; j < functions.size(); j++) {
				if (sliderName.equalsIgnoreCase(functions.get(j).functionType)) {
					seekbarFunctions.add(functions.get(j));
					break;
				}
			}
		}

		// Callers get null instead of an empty list when no slider matched.
		if (seekbarFunctions.isEmpty()) {
			return null;
		}

		return seekbarFunctions;
	}

	//set
	private void setGroupName(String name, String name2)
	{
		this.name = name;
		this.name2 = name2;
	}

	/**
	 * An empty attribute leaves the list as it was; otherwise the list is rebuilt from the tokens.
	 */
	private void setFunction(String function)
	{
		if (function == null || function.equals(""))
		{

		} else {
			if (this.function == null)
				this.function = new ArrayList<String>();
			this.function.clear();

			//ex) 1|2|3
			String[] s = function.split("\\|");
			// Empty tokens are skipped, so "opacity||fade" gives two entries.
			for (int i = 0; i < s.length; i++) {
				if (!s[i].equalsIgnoreCase("")) {
					this.function.add(s[i]);
				}
			}
		}
	}

	/**
	 * Float.parseFloat throws NumberFormatException on a token that is not a number.
	 */
	private ArrayList<Float> parseFunctionDefault(String function)
	{
		ArrayList<Float> objects = null;
		if (function == null || function.equals(""))
		{

		} else {
			objects = new ArrayList<Float>();

			//ex) 1|2|3
			String[] s = function.split("\\|");
			for (int i = 0; i < s.length; i++) {
				if (!s[i].equalsIgnoreCase("")) {
					objects.add(Float.parseFloat(s[i]));
				}
			}
		}
		return objects;
	}

	/**
	 * Same parsing as setFunction, giving the subset of function types that get a slider.
	 */
	private void setSlider(String slider)
	{
		if( slider == null || slider.equals("") )
		{

		}
		else
		{
			if( this.slider == null )
				this.slider = new ArrayList<String>();
			else
				this.slider.clear();

			//ex) 1|2|3
			String[] s = slider.split("\\|");
			for( int i = 0 ; i < s.length ; i++ )
			{
				if( ! s[i].equalsIgnoreCase("") )
				{
					this.slider.add(s[i]);
				}
			}
		}
	}

	private void setFilterGroupImage(String imageName)
	{
		if( imageName == null || imageName.equals("") )
		{

		}
		else
		{
			//remove file extension
			String[] s = imageName.split("\\.");
			// Keeps only the text before the first dot, so "group.png" becomes "group" and
			// "a.b.png" becomes "a".
			this.image = s[0];
		}
	}

	private void setFilterGroupThumb(String thumb)
	{
		if( thumb == null || thumb.equals("") )
		{

		}
		else
		{
			this.thumb = thumb;
		}
	}

	/**
	 * All tokens but the last are parsed as floats; the last becomes clarityBlend. For example,
	 * "0.3|0.5|soft" gives clarity [0.3, 0.5] and blend "soft". Trailing empty tokens are dropped
	 * by split, so "0.3|soft|" gives the same split.
	 */
	private void setClarity(String clarity)
	{
		if( clarity == null || clarity.equals("") )
		{

		}
		else
		{
			if( this.clarity == null )
				this.clarity = new ArrayList<Float>();
			this.clarity.clear();

			//ex) 1|2|3
			String[] s = clarity.split("\\|");
			for( int i = 0 ; i < s.length ; i++ )
			{
				if( ! s[i].equalsIgnoreCase("") )
				{
					// Because this checks the raw index, an empty last token would leave
					// clarityBlend unset, but split already removes trailing empty tokens.
					if( i == s.length - 1 )
						this.clarityBlend = s[i];
					else
						this.clarity.add(Float.parseFloat(s[i]));
				}
			}
		}
	}

	private void setUseSliderType(String use_slider_types)
	{
		if( use_slider_types == null || use_slider_types.equals("") )
		{

		}
		else
		{
			this.use_slider_types = use_slider_types;
		}
	}

	private void setPremiumState(String premium)
	{
		if( premium == null || premium.equals("") )
		{

		}
		else
		{
			// Only the text before the first dot is compared, ignoring case: "yes" or "YES.x" sets
			// true, and any other non-empty value sets false.
			String s[] = premium.split("\\.");
			if( s[0].equalsIgnoreCase("YES") )
				isPremium = true;
			else
				isPremium = false;
		}
	}

	private void setFreeReview(String free)
	{
		if( free == null || free.equals("") )
		{

		}
		else
		{
			String s[] = free.split("\\.");
			// Accepts "1" as well as "YES", so "1" and "yes" both set true.
			if( s[0].equalsIgnoreCase("1") || s[0].equalsIgnoreCase("YES") )
				isFreeReview = true;
			else
				isFreeReview = false;
		}
	}

	//print
	@Override
	public String toString()
	{
		// Builds a summary of names, functions, image, thumb and clarity, and logs it together
		// with the slider type.
		String result = "";
		result += "name : " + name + " / name2 : " + name2 + "\n";

		if( function != null )
		{
			result += "function : ";
			for( int i = 0 ; i < function.size() ; i++ )
			{
				result += function.get(i) + ", ";
			}
			result += "\n";
		}

		result += "image : " + image + "\n";
		result += "thumb : " + thumb + "\n";

		if( clarity != null )
		{
			result += "clarity : ";
			for( int i = 0 ; i < clarity.size() ; i++ )
			{
				result += String.valueOf(clarity.get(i)) + ", ";
			}
			result += clarityBlend + " " + "\n";
		}

		Log.i("test", result + "use slider type : " + use_slider_types);

		// The summary is only logged; the returned value is Object's default class-and-hash
		// string.
		return super.toString();
	}
}
