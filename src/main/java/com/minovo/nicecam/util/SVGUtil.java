/*
 * Turns an SVG asset into a list of JBPath shapes, can paint such a list into a white bitmap, and
 * loads drawable resources by name at their stored pixel size. pathWithFrame is the entry point
 * for shapes: it calls the private loader, which parses the asset with a DOM parser and gives
 * every shape the root viewBox, then runs removeRelativePoint, flatten and, given a frame,
 * fillInRect on each path in that order. sourceImageFromJBPath rasterizes such a list. No state is
 * kept between calls.
 */
package com.minovo.nicecam.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.lib.engine.JBPath;
import com.larvalabs.svgandroid.SVGParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** SVG 관련 함수들 모아둠
 */
public class SVGUtil {

    /**
     * Kind of decoration source; only JBDecoItemSVG yields paths from pathWithFrame.
     */
    public enum JBDecoItemType {
        JBDecoItemSVG,
        JBDecoItemPNG,
        JBDecoItemGrayPNG,
        JBDecoItemUnknown,
    }

    /**
     * Returns null for any type but JBDecoItemSVG, and for a null name; otherwise returns a list
     * that is empty when the asset fails to load or parse. With a null frameRect the paths are
     * still processed but are not fitted to a frame.
     */
    public static ArrayList<JBPath> pathWithFrame(Context context, RectF frameRect, JBDecoItemType type, String name) {
        if (type == JBDecoItemType.JBDecoItemSVG) {
            ArrayList<JBPath> path = null;
            if (name != null) {
                path = pathWithFileName(context, name);
                for (int i = 0; i < path.size(); i++) {
                    path.get(i).removeRelativePoint();
                    path.get(i).flatten();
                    if (frameRect != null) {
                        path.get(i).fillInRect(frameRect);
                    }
                }
            }
            return path;
        } else if (type == JBDecoItemType.JBDecoItemPNG) {

        } else if (type == JBDecoItemType.JBDecoItemGrayPNG) {

        }
        return null;
    }

    public static Drawable sourceImage(Context context, String imageName) {
        int id = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Turning off inScaled keeps the bitmap at the resource's pixel size instead of scaling it
        // to the screen density.
        opt.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id, opt);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Bitmap sourceImageBitmap(Context context, String imageName, boolean scaleOn) {
        int id = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = false;
        return BitmapFactory.decodeResource(context.getResources(), id, opt);
    }

    public static Drawable sourceImageFromJBPath(Context context, RectF rect, ArrayList<JBPath> pathArray) {
        // The frame size is truncated to whole pixels, so 120.7 by 80.2 gives 120 by 80, and a
        // width or height below 1 makes createBitmap throw. Only the size of rect is used, so
        // paths are drawn in bitmap coordinates and are not offset by rect.left or rect.top.
        Bitmap bitmap = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // Each path is filled solid white over the new bitmap's transparent pixels, giving a white
        // silhouette on a clear background.
        for (int i = 0; i < pathArray.size(); i++) {
            c.drawPath(pathArray.get(i).createAndroidPath(), paint);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private static ArrayList<JBPath> pathWithFileName(Context context, String name) {
        ArrayList<JBPath> mJBPath = new ArrayList<JBPath>();
        InputStream svg = null;
        try {
            svg = context.getAssets().open(name);
            DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = docBuilder.parse(svg);
            Element docElem = doc.getDocumentElement();
            docElem.normalize();
            // Only the first svg element supplies the viewBox.
            NodeList nodeSVG = doc.getElementsByTagName("svg");
            RectF viewBox = SVGParser.getViewBox((Element)nodeSVG.item(0));
            NodeList nodePath = doc.getElementsByTagName("path");
            NodeList nodePoly = doc.getElementsByTagName("polygon");
            NodeList nodeRect = doc.getElementsByTagName("rect");
            NodeList nodeCircle = doc.getElementsByTagName("circle");

            // Shapes are gathered tag by tag, so all path elements come before polygons, then
            // rects, then circles, whatever their order in the file.
            for (int i = 0; i < nodePath.getLength(); i++) {
                mJBPath.add(SVGParser.makeJBPath(context, (Element)nodePath.item(i), "path"));
            }
            for (int i = 0; i < nodePoly.getLength(); i++) {
                mJBPath.add(SVGParser.makeJBPath(context, (Element)nodePoly.item(i), "polygon"));
            }
            for (int i = 0; i < nodeRect.getLength(); i++) {
                mJBPath.add(SVGParser.makeJBPath(context, (Element)nodeRect.item(i), "rect"));
            }
            for (int i = 0; i < nodeCircle.getLength(); i++) {
                mJBPath.add(SVGParser.makeJBPath(context, (Element)nodeCircle.item(i), "circle"));
            }
            for (int i = 0; i < mJBPath.size(); i++) {
                mJBPath.get(i).setViewBox(viewBox);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            if (svg != null) {
                try {
                    svg.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mJBPath;
    }
}
