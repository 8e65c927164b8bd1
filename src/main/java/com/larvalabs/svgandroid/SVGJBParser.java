/*
 * Reads an SVG document from a stream and merges the outlines of its path elements into one
 * android.graphics.Path. The public entry hands the stream to parse, which builds a SAX reader and
 * attaches a PathHandler holding the result Path. It returns that Path once the whole document has
 * been read. Errors in a single path's data are printed and skipped, while failures of the parse
 * as a whole come out as SVGParseException.
 */
package com.larvalabs.svgandroid;

import android.graphics.Path;
import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SVGJBParser {

   static final String TAG = "SVGJBAndroid";

   public static Path getPathFromInputStream(InputStream svgData) {

      return parse(svgData);
   }

   /**
    * getPathFromInputStream declares no checked exceptions, so SVGParseException must be
    * unchecked, and callers see it only at run time.
    */
   private static Path parse(InputStream svgData) throws SVGParseException {
      Log.e("SVGJBAndroid",svgData.toString());

      try {
          SAXParserFactory spf = SAXParserFactory.newInstance();

          SAXParser sp = spf.newSAXParser();
          XMLReader xr = sp.getXMLReader();

          // Keep external entities from being resolved where the parser allows it
          try {
              xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
              xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          } catch (SAXException ignored) {
              // parser does not support these features
          }

          Path mPath = new Path();

          PathHandler mPathHandler = new PathHandler(mPath);
          xr.setContentHandler(mPathHandler);
          xr.parse(new InputSource(svgData));
          return mPath;
      }
      catch (Exception e) {
          throw new SVGParseException(e);
      }
   }

   private static class PathHandler extends DefaultHandler {
      private final Path parsePath;
      public PathHandler(Path mPath){
         parsePath = mPath;
      }

      @Override
      public void startElement( String namespaceURI, String localName, String qName, Attributes atts )
              throws SAXException {
         if (localName.equals("path")) {
            try {
               // Each match is appended to the shared Path, so shapes build up in document order,
               // and an error here loses only that one element.
               parsePath.addPath(SVGParser.parsePath(atts.getValue("d")));
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

   }

}
