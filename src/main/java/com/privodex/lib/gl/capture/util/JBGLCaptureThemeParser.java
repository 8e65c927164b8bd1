/*
 * Reads a theme definition XML from the app's assets and turns it into a list of themes, each
 * holding filters, each holding processes. Each theme element becomes a JBGLCaptureTheme. Each
 * filter element inside it becomes a JBGLCaptureFilter that points back to its theme and can
 * inherit premium and freeWithReview from it. Each process element becomes a JBGLCaptureProcess
 * carrying all of its attributes. A filter with a processes element gets one process group built
 * from the first such element; otherwise its processes are attached to it directly. Any exception
 * is printed, and the themes built up to that point are returned.
 */
package com.privodex.lib.gl.capture.util;

import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.model.JBGLCaptureProcess;
import com.privodex.lib.gl.capture.model.JBGLCaptureProcessGroup;
import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.lib.others.util.JBParseUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JBGLCaptureThemeParser {

    public static String TAG = JBGLCaptureThemeParser.class.getSimpleName();

    /**
     * Keeps the text before the first dot, so "sepia.png" becomes "sepia" and "a.b.png" becomes
     * "a"; a name with no dot comes back unchanged.
     */
    private static String stringWithoutExtension(String extensionName) {
        StringBuilder stringBuilder = new StringBuilder(extensionName.split("\\.")[0]);
        return stringBuilder.toString();
    }

    /** 테마 파싱 */
    public static ArrayList<JBGLCaptureTheme> parse(String path) {

        // Each theme is added to this list as soon as its attributes are read. A failure in a
        // later filter therefore still leaves that theme in the returned list, holding only the
        // filters read so far.
        ArrayList<JBGLCaptureTheme> themeList = new ArrayList<JBGLCaptureTheme>();

        try {

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

            // The finally block closes the stream even when parsing throws, and the null check
            // keeps close from being called on a null stream.
            InputStream inputStream = JBAssetUtil.open(path);

            Document doc;
            try {
                doc = dBuilder.parse(inputStream);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }

            doc.getDocumentElement().normalize();

            // 파싱 준비
            String TAG_THEME = "theme";
            String TAG_FILTER = "filter";
            String TAG_PROCESS_GROUP = "processes";
            String TAG_PROCESS = "process";

            String ATTR_NAME = "name";
            String ATTR_IMAGE = "image";
            String ATTR_IMAGE_TEXT = "imageText";
            String ATTR_THUMB_IMAGE = "thumb";

            String ATTR_PREMIUM = "premium";
            String ATTR_FREE_WITH_REVIEW= "free_with_review";

            String ATTR_DEFAULT_OPACITY = "default_opacity";
            String ATTR_RESET_OPACITY = "reset_opacity";
            String ATTR_OPACITY = "opacity";

            // premium 값이 있을수 있는 값들
            Set<String> trueValues = new HashSet<String>(Arrays.asList("1", "true", "yes"));

            // theme 태그 값 가져옴
            NodeList tagsTheme = doc.getElementsByTagName(TAG_THEME);

            // theme Loop 시작
            for (int t=0; t<tagsTheme.getLength(); t++) {

                // getElementsByTagName searches all descendants in document order, so theme
                // elements are found at any depth.
                Node tagTheme = tagsTheme.item(t);

                // 유효성 확인
                if (tagTheme == null || tagTheme.getNodeType() != Node.ELEMENT_NODE)
                    continue;

                // theme
                Element elementTheme = (Element) tagTheme;

                // 테마
                JBGLCaptureTheme theme = new JBGLCaptureTheme();
                theme.name = elementTheme.getAttribute(ATTR_NAME);
                // Image attributes are stored without their extension, so image="bg.jpg" gives
                // imageName "bg".
                theme.imageName = stringWithoutExtension(elementTheme.getAttribute(ATTR_IMAGE));
                theme.imageTextName = stringWithoutExtension(elementTheme.getAttribute(ATTR_IMAGE_TEXT));
                theme.thumbImageName = stringWithoutExtension(elementTheme.getAttribute(ATTR_THUMB_IMAGE));
                // The flags are lower-cased and matched against trueValues, so "Yes" or "TRUE"
                // count as set, while any other value, or an absent attribute, counts as unset.
                theme.freeWithReview = trueValues.contains(elementTheme.getAttribute(ATTR_FREE_WITH_REVIEW).toLowerCase());
                theme.premium = trueValues.contains(elementTheme.getAttribute(ATTR_PREMIUM).toLowerCase());
                themeList.add(theme);

                // theme-filter 태그 값 가져옴
                NodeList tagFilters = elementTheme.getElementsByTagName(TAG_FILTER);

                // theme 내 filter Loop 시작
                for (int f = 0; f < tagFilters.getLength(); f = f + 1) {

                    // This search also covers descendants at any depth, not only direct children
                    // of the theme element.
                    Node tagFilter = tagFilters.item(f);

                    // 유효성 확인
                    if (tagFilter == null || tagFilter.getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }

                    // filter
                    Element elementFilter = (Element) tagFilter;

                    // 필터
                    JBGLCaptureFilter filter = new JBGLCaptureFilter();
                    filter.name = elementFilter.getAttribute(ATTR_NAME);
                    filter.theme = theme;

                    // Optional filter attributes are read only when non-empty, because DOM
                    // getAttribute returns an empty string for a missing attribute; a missing
                    // value keeps the filter's own default. A default_opacity that is not a number
                    // throws and ends the whole parse.
                    if (!elementFilter.getAttribute(ATTR_DEFAULT_OPACITY).isEmpty()) {
                        filter.defaultOpacity = Float.parseFloat(elementFilter.getAttribute(ATTR_DEFAULT_OPACITY));
                    }

                    if (!elementFilter.getAttribute(ATTR_RESET_OPACITY).isEmpty()) {
                        // Unlike the premium flags, Boolean.parseBoolean accepts only "true" in
                        // any letter case, so reset_opacity="1" yields false.
                        filter.resetOpacity = Boolean.parseBoolean(elementFilter.getAttribute(ATTR_RESET_OPACITY));
                    }

                    if (!elementFilter.getAttribute(ATTR_IMAGE).isEmpty()) {
                        filter.imageName = stringWithoutExtension(stringWithoutExtension(elementFilter.getAttribute(ATTR_IMAGE)));
                    }

                    if (!elementFilter.getAttribute(ATTR_PREMIUM).isEmpty()) {
                        // A filter's own premium attribute overrides the theme's value; without
                        // one, the theme's value is inherited. freeWithReview always comes from
                        // the theme.
                        filter.premium = trueValues.contains(elementFilter.getAttribute(ATTR_PREMIUM).toLowerCase());
                    } else {
                        filter.premium = theme.premium;
                    }

                    filter.freeWithReview = theme.freeWithReview;

                    theme.getFilters().add(filter);

                    // theme-filter-process-group 태그 값 가져옴
                    NodeList tagProcessGroups = elementFilter.getElementsByTagName(TAG_PROCESS_GROUP);

                    // process-group 있을 경우
                    if (tagProcessGroups.getLength() > 0) {

                        // process-group
                        // Attribute
                        Element elementProcessGroup = (Element) tagProcessGroups.item(0);

                        // 프로세스 그룹
                        JBGLCaptureProcessGroup processGroup = new JBGLCaptureProcessGroup();
                        // Only the first processes element found is read, and its opacity
                        // attribute is required: a missing or non-numeric value makes parseFloat
                        // throw, which ends the whole parse.
                        processGroup.setName("Group");
                        processGroup.setOpacity(Float.parseFloat(elementProcessGroup.getAttribute(ATTR_OPACITY)));

                        // The group is attached to the filter before its processes are filled in.
                        // In this branch no process is added to the filter directly.
                        filter.getProcesses().add(processGroup);

                        // filter-process-group-process 태그 값 가져옴
                        NodeList tagProcessGroups2 = elementProcessGroup.getElementsByTagName(TAG_PROCESS);
                        for (int p = 0; p < tagProcessGroups2.getLength(); p = p + 1) {

                            // filter-process
                            // Attribute
                            Element elementProcess = (Element) tagProcessGroups2.item(p);

                            // 프로세스
                            JBGLCaptureProcess processInGroup = new JBGLCaptureProcess();
                            // Every XML attribute of the process is copied into its attribute map
                            // without checking names or values.
                            processInGroup.setProcessAttributes(JBParseUtil.getAttributeMap(elementProcess));

                            processGroup.addProcess(processInGroup);
                        }

                    // process-group 없을 경우
                    } else {

                        // filter-process 태그 값 가져옴
                        NodeList tagProcess = elementFilter.getElementsByTagName(TAG_PROCESS);
                        // Without a processes element, every process element under the filter, at
                        // any depth, is attached straight to the filter in document order.
                        for (int p = 0; p < tagProcess.getLength(); p = p + 1) {

                            // process
                            // Attribute
                            Element elementProcess = (Element) tagProcess.item(p);

                            // 프로세스
                            JBGLCaptureProcess process = new JBGLCaptureProcess();
                            process.setProcessAttributes(JBParseUtil.getAttributeMap(elementProcess));

                            filter.getProcesses().add(process);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Errors are printed rather than rethrown, so the caller receives a possibly partial
            // or empty list instead of an exception.
            e.printStackTrace();
        }

        return themeList;
    }
}
