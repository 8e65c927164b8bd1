/*
 * Supplies the font picker rows, each a centered TextView drawn in one font file from the assets
 * fonts folder. The constructor lists those files, sorts them case-insensitively, splits them into
 * Korean, Japanese and other groups by file-name prefix, and rebuilds the list with the device
 * language's group first. Fonts saved in the fontHistoryList preference then move to the top in
 * saved order; with no history, the language's default font leads instead. getView labels each row
 * and passes the row matching TextCacheContext.fontName to setSelectedTextView, which also writes
 * that field.
 */
package com.minovo.nicecam.deco.text;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privodex.lib.others.JBResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 텍스트 폰트 리스트를 위한 기본 어댑터
 */
public class TextFontListAdapter extends BaseAdapter {


    /**
     * Color set read from a drawable XML; its default color is used for normal rows and its
     * selected-state color for the chosen row.
     */
    private ColorStateList csl;

    private Context context;

    private XmlResourceParser xrp;

    private SharedPreferences pref;

    private SharedPreferences.Editor editor;

    /**
     * Recently used file names, parsed from one preference string joined by '##'; for example
     * 'A.ttf##B.otf' gives [A.ttf, B.otf].
     */
    private List<String> historyList = null;

    /**
     * Keyed by each language's display name in the current default locale, which is also how the
     * device language is looked up below.
     */
    private Map<String, String> defaultFont = new HashMap<String, String>();
    private Map<String, List<String>> fontList = new HashMap<>();

    private ArrayList<String> usList = new ArrayList<>();
    private ArrayList<String> japanList = new ArrayList<>();
    private ArrayList<String> koreaList = new ArrayList<>();

    /**
     * Asset file names in display order; it stays null if reading the color XML fails, in which
     * case getCount reports zero.
     */
    private ArrayList<String> list;

    private String fonts[];
    private int textSize;

    private AbsListView.LayoutParams params;

    private TextView selectedTextView;

    private static final String TAG = TextFontListAdapter.class.getSimpleName();

    public TextFontListAdapter(Context context) {

        this.context = context;

        pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);

        String result = pref.getString("fontHistoryList", "");

        // An empty string would split into one empty entry, so it is treated as having no history.
        if (result.length() != 0) {
            historyList = new ArrayList<String>(Arrays.asList(result.split("##")));
        } else {
            historyList = new ArrayList<String>();
        }

        // Font 텍스트뷰 사이즈
        textSize = (int) JBResource.getDimension("text_tab_font_list_text_size");

        // 폰트 색상 변경
        xrp = context.getResources().getXml(JBResource.getId("drawable",
                "text_font_selected_color_switch"));

        try {

            csl = ColorStateList.createFromXml(context.getResources(), xrp);
            fonts = context.getAssets().list("fonts");
            list = new ArrayList<String>();
            for (String key : fonts) {
                list.add(key);
            }

            Collections.sort(list, String.CASE_INSENSITIVE_ORDER);

            // 새로운 언어 추가시 작성
            fontList.put(Locale.US.getDisplayLanguage(), usList);
            fontList.put(Locale.KOREA.getDisplayLanguage(), koreaList);
            fontList.put(Locale.JAPAN.getDisplayLanguage(), japanList);

            // 새로운 언어 추가시 작성
            defaultFont.put(Locale.US.getDisplayLanguage(), "Journal.ttf");
            defaultFont.put(Locale.KOREA.getDisplayLanguage(), "BMHANNA_11yrs_otf.otf");
            defaultFont.put(Locale.JAPAN.getDisplayLanguage(), "RiiPopkaku-Regular.otf");

            classifiedList();

            // Passing the list to its own removeAll empties it, so it can be refilled group by
            // group.
            list.removeAll(list);

            // 설정된 국가에 맞게 폰트 정렬
            // 새로운 언어 추가시 작성.
            String country = Locale.getDefault().getDisplayLanguage();

            // Languages without a group of their own fall back to the English order.
            if (country.equalsIgnoreCase(Locale.US.getDisplayLanguage())) {
                list.addAll(usList);
                list.addAll(koreaList);
                list.addAll(japanList);
            } else if (country.equalsIgnoreCase(Locale.KOREA.getDisplayLanguage())) {
                list.addAll(koreaList);
                list.addAll(usList);
                list.addAll(japanList);
            } else if (country.equalsIgnoreCase(Locale.JAPAN.getDisplayLanguage())) {
                list.addAll(japanList);
                list.addAll(usList);
                list.addAll(koreaList);
            } else {
                list.addAll(usList);
                list.addAll(koreaList);
                list.addAll(japanList);
            }


            if (historyList == null || historyList.size() == 0) {
                setDefaultFont(country);
                params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
            }

            // History entries are moved rather than duplicated: each is removed, then all are
            // inserted at index 0 from last to first, so history [A, B] leads the list as A, B.
            for (String name : historyList) {
                list.remove(name);
            }
            for (int i = historyList.size() - 1; i >= 0; i--) {
                list.add(0, historyList.get(i));
            }

            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);

        } catch (IOException e) {

            e.printStackTrace();

        } catch (XmlPullParserException e) {

            e.printStackTrace();
        } finally {
            // The parser is closed whether or not reading succeeded.
            xrp.close();
        }
    }

    @Override
    public int getCount() {

        return (list == null) ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns null for every position; a row's file name comes from getFontName or from the
        // row view's tag.
        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView textView = null;

        // Recycled views are reused and fully reset below, including their text color.
        if (convertView == null) {
            textView = new TextView(context);
        } else {
            textView = (TextView) convertView;
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(params);

        Typeface typeface = getFontTypefaceAt(position);

        String fontName = list.get(position);

        // 폰트 라벨 설정 및 텍스트, 폰트, 색상 지정 후 태그에 폰트 이름 추가
        textView.setText(convertLocaleFont(fontName.substring(0, list.get(position).indexOf("."))));
        textView.setTypeface(typeface);
        textView.setTextColor(csl.getDefaultColor());
        textView.setTag(fontName);

        // 폰트 매니저 생성될 때에 TextCacheContext 에 저장된 폰트 이름과 일치할 시
        // SelectedTextView 로 설정함.
        if (TextCacheContext.fontName.equals(fontName)) {
            setSelectedTextView(textView);
        }

        return textView;
    }

    /**
     * 각 국가별 특수 문자일 경우 출력 텍스트 변경
     */
    private String convertLocaleFont(String fontLabel) {


        // Known prefixes map to native-script names, and every label ends with one space.
        if (fontLabel.startsWith("BMHANNA_11yrs_otf")) {
            return "한나체 ";
        } else if (fontLabel.startsWith("DaraeHand")) {
            return "다래손글씨 ";
        } else if (fontLabel.startsWith("NanumPen")) {
            return "나눔펜글씨 ";
        } else if (fontLabel.startsWith("TetrisL")) {
            return "테트리스 ";
        } else if (fontLabel.startsWith("Mutsuki")) {
            return "むつき ";
        } else if (fontLabel.startsWith("RiiPopkaku-Regular")) {
            return "りいポップ角 ";
        }

        // 기본값은 한 스페이스 필요
        return fontLabel + " ";
    }

    /**
     * Puts each name into one group by prefix, keeping the sorted order inside each group; names
     * with no known prefix go to the US group.
     */
    private void classifiedList() {

        for (String font : list) {

            if (font.startsWith("BMHANNA_11yrs_otf")
                    || font.startsWith("DaraeHand")
                    || font.startsWith("NanumPen")
                    || font.startsWith("TetrisL")) {
                koreaList.add(font);
            } else if (font.startsWith("Mutsuki")
                    || font.startsWith("RiiPopkaku-Regular")) {
                japanList.add(font);

            } else {
                usList.add(font);
            }
        }
    }

    /**
     * Moves the language's default font to the front, using the English default for unmapped
     * languages; removing it first keeps it from appearing twice.
     */
    private void setDefaultFont(String country) {

        // National defaultFont
        String defFont;

        if (defaultFont.containsKey(country))
            defFont = defaultFont.get(country);

        else
            // English defaultFont
            defFont = defaultFont.get(Locale.US.getDisplayLanguage());

        list.remove(defFont);

        list.add(0, defFont);
    }

    public String getFontName(int position) {
        // asset file name of the font
        return list.get(position);
    }

    /**
     * Builds a new Typeface from the asset on every call, including each getView.
     */
    public Typeface getFontTypefaceAt(int position) {

        // Create a typeface from the specified asset.
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + list.get(position));
    }

    /**
     * Restores the previous selection to the default color, stores this row's tag as the current
     * font name, and colors the row with the selected-state color, or with the default if the set
     * has no selected state.
     */
    public void setSelectedTextView(TextView textView) {

        if (selectedTextView != null) {
            selectedTextView.setTextColor(csl.getDefaultColor());
        }

        TextCacheContext.fontName = (String) textView.getTag();
        int[] pressedState = new int[]{android.R.attr.state_selected};
        selectedTextView = textView;
        selectedTextView.setTextColor(csl.getColorForState(pressedState, csl.getDefaultColor()));
    }
}
