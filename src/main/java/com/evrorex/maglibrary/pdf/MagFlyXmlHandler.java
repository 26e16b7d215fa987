package com.evrorex.maglibrary.pdf;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

import pdf.pages.BookInfo;

/**
 * Reads one page's link file from the MagFly XML archive. Each {@code <link>} element becomes a
 * BookInfo holding its box in page coordinates, in the fields the reader reads them from: x as
 * category, y as description, width as coverUrl, height as releaseDate, and the size of the page
 * those coordinates refer to, pagewidth as version and pageheight as summary. A missing
 * attribute reads as "0".
 */
public class MagFlyXmlHandler extends DefaultHandler {

    public List<BookInfo> bookInfoList = new ArrayList<>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = localName != null && !localName.isEmpty() ? localName : qName;
        if (!"link".equalsIgnoreCase(name)) {
            return;
        }
        BookInfo info = new BookInfo();
        info.setCategory(value(attributes, "x"));
        info.setDescription(value(attributes, "y"));
        info.setCoverUrl(value(attributes, "width"));
        info.setReleaseDate(value(attributes, "height"));
        info.setVersion(value(attributes, "pagewidth"));
        info.setSummary(value(attributes, "pageheight"));
        bookInfoList.add(info);
    }

    private static String value(Attributes attributes, String name) {
        for (int i = 0; i < attributes.getLength(); i++) {
            String key = attributes.getLocalName(i);
            if (key == null || key.isEmpty()) {
                key = attributes.getQName(i);
            }
            if (name.equalsIgnoreCase(key)) {
                return attributes.getValue(i);
            }
        }
        return "0";
    }
}
