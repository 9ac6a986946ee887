/*
 * SAX handler that extracts a frame size and overlay objects from FCP-style XML. format elements
 * set videoFormat, effect elements record which id stands for the image and which for titles, and
 * param elements fill the object in progress. When a title element closes, its ref is matched
 * against those ids to store the object as imageInfo or append it to titleInfos, so effects must
 * be declared before the titles that refer to them. Results are read from the public fields after
 * parsing ends.
 */
package com.ixnevex.cxeeditor.impl.data;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CXEFcpXmlReader extends DefaultHandler {
    /**
     * Parse results; imageInfo stays an empty object until a title refers to the image id.
     */
    public CXEFcpXmlVideoFormat videoFormat = null;
    public CXEFcpXmlCGObject imageInfo = null;
    public ArrayList<CXEFcpXmlCGObject> titleInfos = null;

    private String elementVideoFormat = "format";
    private String attributeVideoWidth = "width";
    private String attributeVideoHeight = "height";

    private String elementCGObjectDefine = "effect";
    private String attributeId = "id";
    private String attributeKey = "key";
    private String attributeName = "name";
    private String attributeImage = "Image";
    private String attributeTitle = "TitleWord";

    private String elementCGObject = "title";
    private String elementCGObjectParam = "param";
    private String attributeRef = "ref";
    private String attributeValue = "value";
    private String attributeValueOrginX = "OrginX";
    private String attributeValueOrginY = "OrginY";
    private String attributeValueOrginLeft = "Rect_left";
    private String attributeValueOrginRight = "Rect_right";
    private String attributeValueOrginTop = "Rect_top";
    private String attributeValueOrginBottom = "Rect_bottom";
    private String attributeValueFaceColor = "FaceColorHCColor";
    private String attributeValueRoate = "Roate";

    /**
     * Each effect element overwrites one of these, so only the last Image id and the last other id
     * are kept.
     */
    private String imageId = "";
    private String titleId = "";

    /**
     * State of the title being parsed, filled by param elements and reset by parserCGObjectEnd.
     */
    private String parserObjectId = "";
    private CXEFcpXmlCGObject parserObject = null;

    public CXEFcpXmlReader() {
        this.videoFormat = new CXEFcpXmlVideoFormat();
        this.imageInfo = new CXEFcpXmlCGObject();
        this.titleInfos = new ArrayList<CXEFcpXmlCGObject>();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        new String(ch, start, length).trim();
        super.characters(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        // Only a closing title element stores the object in progress.
        if (elementCGObject.equals(localName)) {
            parserCGObjectEnd();
        }
        super.endElement(uri, localName, name);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        // Recreated lazily after parserCGObjectEnd clears it, so each title gets a new object
        // rather than sharing the previous one.
        if (parserObject == null) {
            parserObject = new CXEFcpXmlCGObject();
        }

        if (elementVideoFormat.equals(localName)) {
            parserVideoFormat(attributes);
        } else if (elementCGObjectDefine.equals(localName)) {
            parserCGObjectId(attributes);
        } else if (elementCGObject.equals(localName)) {
            parserCGObjectBegin(attributes);
        } else if (elementCGObjectParam.equals(localName)) {
            parserCGObjectInfo(attributes);
        }

        super.startElement(uri, localName, name, attributes);
    }

    private void parserVideoFormat(Attributes attributes) {
        for (int i = 0; i < attributes.getLength(); i++) {
            if (attributes.getLocalName(i).equals(attributeVideoWidth)) {
                this.videoFormat.width = Integer.parseInt(attributes.getValue(i));
            } else if (attributes.getLocalName(i).equals(attributeVideoHeight)) {
                this.videoFormat.height = Integer.parseInt(attributes.getValue(i));
            }
        }
    }

    /**
     * An effect whose name is exactly Image sets imageId; any other name, including none, sets
     * titleId. A missing id attribute records empty text.
     */
    private void parserCGObjectId(Attributes attributes) {
        String id = "";
        String name = "";
        for (int i = 0; i < attributes.getLength(); i++) {
            if (attributes.getLocalName(i).equals(attributeId)) {
                id = attributes.getValue(i);
            } else if (attributes.getLocalName(i).equals(attributeName)) {
                name = attributes.getValue(i);
            }
        }

        if (name.equals(attributeImage)) {
            this.imageId = id;
        } else {
            this.titleId = id;
        }
    }

    /**
     * Only the first ref attribute counts; without one the id stays empty from the last reset.
     */
    private void parserCGObjectBegin(Attributes attributes) {
        for (int i = 0; i < attributes.getLength(); i++) {
            if (attributes.getLocalName(i).equals(attributeRef)) {
                this.parserObjectId = attributes.getValue(i);
                break;
            }
        }
    }

    /**
     * An empty value ignores the param. The name picks a float field, or color, parsed with
     * Long.parseLong so a decimal such as 4294967295, beyond int range, still fits. Key W5 is
     * checked separately and stores the raw value as fontName, so one param can set both.
     */
    private void parserCGObjectInfo(Attributes attributes) {
        String value = attributes.getValue(attributeValue);
        String name = attributes.getValue(attributeName);
        String key = attributes.getValue(attributeKey);

        do {
            if (value.isEmpty()) {
                break;
            }

            if (!name.isEmpty()) {
                if (name.equals(attributeValueOrginX)) {
                    this.parserObject.x = Float.parseFloat(value);
                } else if (name.equals(attributeValueOrginY)) {
                    this.parserObject.y = Float.parseFloat(value);
                } else if (name.equals(attributeValueOrginLeft)) {
                    this.parserObject.left = Float.parseFloat(value);
                } else if (name.equals(attributeValueOrginRight)) {
                    this.parserObject.right = Float.parseFloat(value);
                } else if (name.equals(attributeValueOrginTop)) {
                    this.parserObject.top = Float.parseFloat(value);
                } else if (name.equals(attributeValueOrginBottom)) {
                    this.parserObject.bottom = Float.parseFloat(value);
                } else if (name.equals(attributeValueFaceColor)) {
                    this.parserObject.color = Long.parseLong(value);
                } else if (name.equals(attributeValueRoate)) {
                    this.parserObject.roate = Float.parseFloat(value);
                }
            }

            do {
                if (key.isEmpty()) {
                    break;
                }
                if ("W5".equals(key)) {
                    this.parserObject.fontName = value;
                }
            } while (false);
        } while (false);
    }

    /**
     * imageId is checked first: a title with no ref while no Image effect was seen matches the
     * empty imageId and becomes imageInfo. A ref matching neither id drops the object.
     */
    private void parserCGObjectEnd() {
        if (this.parserObjectId.equals(this.imageId)) {
            this.imageInfo = this.parserObject;
        } else if (this.parserObjectId.equals(this.titleId)) {
            this.titleInfos.add(this.parserObject);
        }

        this.parserObjectId = "";
        this.parserObject = null;
    }
}
