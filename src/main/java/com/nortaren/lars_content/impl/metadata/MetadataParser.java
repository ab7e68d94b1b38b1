/*
 * Streams song metadata XML into a list of entries whose concrete type a subclass supplies through
 * createEntry. parseXml expects a root element holding songlist elements made of song elements and
 * walks them with a pull parser. It hands each song to parseSong, which fills an entry from child
 * elements and delegates cover lists and coupons to their own parsers. Each parse method returns
 * with the parser positioned past the element it consumed, so the caller's next nextTag call lands
 * on the following sibling or parent end tag.
 */
package com.nortaren.lars_content.impl.metadata;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Meta data specific XML reader.
 * 
 * The entry is constructed via the abstract method createEntry().
 * 
 */
abstract class MetadataParser<MDE extends MetadataEntry> {

    private enum Type {unknown, shop, fingerprint}
    
    private static final String TIT2 = "tit2";
    private static final String NORTAREN = "nortaren";
    private static final String SONGLIST = "songlist";
    private static final String SONG = "song";
    private static final String SHOP = "shop";
    private static final String COVERLIST = "coverlist";
    private static final String LINK = "link";
    private static final String TPE1 = "tpe1";
    private static final String TYPE = "type";
    private static final String ID = "id";
    private static final String FINGERPRINT = "fingerprint";
    private static final String FILENAME = "filename";
    private static final String COVER = "cover";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String COUPON = "coupon";
    private static final String IMAGE = "image";

    /**
     * Any structure other than root, then songlists, then songs fails a require call with an
     * XmlPullParserException. An empty songlist is accepted because its end tag is not named song.
     */
    ArrayList<MDE> parseXml (InputStream in) throws XmlPullParserException, IOException {
        ArrayList<MDE> entries = new ArrayList<MDE>();

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new BufferedReader(new InputStreamReader(in), 32768));

        xpp.nextTag();
        xpp.require(XmlPullParser.START_TAG, null, NORTAREN);

        while (xpp.nextTag() != XmlPullParser.END_TAG) {
            xpp.require(XmlPullParser.START_TAG, null, SONGLIST);

            xpp.nextTag();
            // parseSong ends by advancing past the song's end tag, so this test sees either the
            // next song or the songlist end tag.
            while (xpp.getName().equals(SONG)) {
                entries.add(parseSong(xpp));
            }
            xpp.require(XmlPullParser.END_TAG, null, SONGLIST);
        }
        xpp.require(XmlPullParser.END_TAG, null, NORTAREN);
        xpp.next();

        xpp.require(XmlPullParser.END_DOCUMENT, null, null);
        
        return entries;
    }

    /**
     * Called with the parser on a song start tag. Each child element is read as a name, optional
     * attributes and text. The type attribute tells a shop link apart from a fingerprint filename,
     * and unknown elements are skipped.
     */
    MDE parseSong(XmlPullParser xpp) throws XmlPullParserException, IOException {
        MDE song = createEntry();
        while (xpp.nextTag() != XmlPullParser.END_TAG) {
            Type type = Type.unknown;
            
            Map<String, String> attributes = getAttributes(xpp);
            if (attributes.containsKey(TYPE)) {
                String value = attributes.get(TYPE);
                if (value.equalsIgnoreCase(SHOP)) {
                    type = Type.shop;
                } else if (value.equalsIgnoreCase(FINGERPRINT)) {
                    type = Type.fingerprint;
                } 
            }

            String name = xpp.getName();
            int event = xpp.next();
            // For an element containing child tags, such as coverlist, next() returns whitespace
            // TEXT or START_TAG. The nested parsers handle both cases.
            if (event == XmlPullParser.TEXT || event == XmlPullParser.START_TAG) {
                String text = xpp.getText();
                if (name.equalsIgnoreCase(ID)) {
                    // A leading "0x" is stripped, so "0x1A2B" becomes "1A2B". Only 1 to 16 hex
                    // digits are accepted. Other text, such as a bare "0x", leaves the id unset,
                    // and syncMetadata later skips such entries.
                    if (text.startsWith("0x") && text.length() > 2) {
                        text = text.substring(2);
                    }
                    boolean isHex = text.matches("[0-9A-Fa-f]+"); 
                    if (text.length() >= 1 && text.length() <= 16 && isHex) {
                        song.setId(text);
                    } else {
                        Log.i(this.getClass().getName(), "Invalid hexadecimal id in metadata xml found: " + text);
                    }
                    xpp.nextTag();
                    xpp.require(XmlPullParser.END_TAG, null, name);

                } else if (name.equalsIgnoreCase(TIT2)) {
                    song.setTitle(text);
                    xpp.nextTag();
                    xpp.require(XmlPullParser.END_TAG, null, name);

                } else if (name.equalsIgnoreCase(TPE1)) {
                    song.setArtistName(text);                    
                    xpp.nextTag();
                    xpp.require(XmlPullParser.END_TAG, null, name);

                } else if (name.equalsIgnoreCase(LINK) && type == Type.shop) {
                    song.setShoplink(text);
                    xpp.nextTag();
                    xpp.require(XmlPullParser.END_TAG, null, name);

                } else if (name.equalsIgnoreCase(FILENAME) && type == Type.fingerprint) {
                    song.setFilename(text);
                    xpp.nextTag();
                    xpp.require(XmlPullParser.END_TAG, null, name);

                } else if (name.equalsIgnoreCase(COVERLIST)) {
                    song.setCovers(parseCoverlist(xpp));
                    
                } else if (name.equalsIgnoreCase(COUPON)) {
                    song.setCoupon(parseCoupon(xpp));

                } else {
                    xpp.nextTag();
                    xpp.require(XmlPullParser.END_TAG, null, name);
                }
            }
        }
        xpp.require(XmlPullParser.END_TAG, null, SONG);
        xpp.nextTag();
        return song;
    }

    Coverlist parseCoverlist(XmlPullParser xpp) throws XmlPullParserException, IOException {
        Coverlist covers = new Coverlist();
        // The loop is entered either already on a cover start tag, when no whitespace followed
        // coverlist, or on text, from which nextTag finds the first cover. After each cover the
        // parser sits on its end tag, so nextTag moves to the next cover or ends on the coverlist
        // end tag.
        while (xpp.getEventType() == XmlPullParser.START_TAG || xpp.nextTag() != XmlPullParser.END_TAG) {
            Map<String, String> attributes = getAttributes(xpp);
            Short height = 0;
            Short width = 0;
            if (attributes.containsKey(HEIGHT)) {
                // Short.parseShort throws an unchecked NumberFormatException for non-numeric or
                // out-of-range values above 32767. Nothing here catches it.
                height =  Short.parseShort(attributes.get(HEIGHT));
            }
            if (attributes.containsKey(WIDTH)) {
                width =  Short.parseShort(attributes.get(WIDTH));
            }

            String name = xpp.getName();
            int event = xpp.next();
            // An element with no text is still stepped over by the require call below, but adds no
            // cover.
            if (event == XmlPullParser.TEXT) {
                String text = xpp.getText();
                if (name.equalsIgnoreCase(COVER)) {
                    Cover cover = new Cover();
                    cover.setFilename(text);
                    cover.setHeight(height);
                    cover.setWidth(width);
                    covers.add(cover);
                    
                } 
            }
            xpp.nextTag();
            xpp.require(XmlPullParser.END_TAG, null, name);
        }
        return covers;
    }

    Coupon parseCoupon(XmlPullParser xpp) throws XmlPullParserException, IOException {
        Coupon coupon = new Coupon();
        // Walks coupon children the same way parseCoverlist walks covers. Only an image element
        // with text sets fields, and a later image overwrites an earlier one.
        while (xpp.getEventType() == XmlPullParser.START_TAG || xpp.nextTag() != XmlPullParser.END_TAG) {
            Map<String, String> attributes = getAttributes(xpp);
            Short height = 0;
            Short width = 0;
            if (attributes.containsKey(HEIGHT)) {
                height =  Short.parseShort(attributes.get(HEIGHT));
            }
            if (attributes.containsKey(WIDTH)) {
                width =  Short.parseShort(attributes.get(WIDTH));
            }

            String name = xpp.getName();
            int event = xpp.next();
            if (event == XmlPullParser.TEXT) {
                String text = xpp.getText();
                if (name.equalsIgnoreCase(IMAGE)) {
                    coupon.setFilename(text);
                    coupon.setHeight(height);
                    coupon.setWidth(width);
                } 
            }
            xpp.nextTag();
            xpp.require(XmlPullParser.END_TAG, null, name);
        }
        return coupon;
    }

    /**
     * Attributes with an empty name or value are dropped, so containsKey also fails for an empty
     * value. Lookup is case-sensitive, unlike the element name tests.
     */
    private Map<String, String> getAttributes(XmlPullParser xpp) throws XmlPullParserException, IOException {
        Map<String, String> attributes = new TreeMap<String, String>();
        for (int i = 0; i < xpp.getAttributeCount(); ++i) {
            String attr = xpp.getAttributeName(i);
            if (attr != null && attr.length() > 0) {
                String value = xpp.getAttributeValue(i);
                if (value != null && value.length() > 0) {
                    attributes.put(attr, value);
                }
            }
        }
        return attributes;
    }

    abstract MDE createEntry();
}
