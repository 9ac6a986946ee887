/*
 * Holds the layout of one timeline CG element and the title and image objects drawn in it, and
 * converts all of it to and from a JSON node tree. Callers fill it through setters and addObject,
 * then call serialization to write fixed keys into a parent node. Calling deserialization reads
 * the same keys back, after clearing positions and objects. Per-object encoding is handed to
 * CXECGSerialization and chosen by each object's type field. Getters hand out the stored objects
 * themselves, and all setters except setMVSize store the argument as given.
 */
package com.ixnevex.cxedata.source;

import android.graphics.PointF;
import android.util.SizeF;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCG;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGImage;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGObject;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGTitle;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGType;
import com.ixnevex.cxeutility.source.CXELog;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;
import com.ixnevex.cxeutility.source.Json.CXEJsonNodeType;

import java.util.ArrayList;

class CXETimelineCGImpl implements CXETimelineCG, CXEClipFunction {

    private ArrayList<PointF> positions_;
    private SizeF size_;
    private Float rotation_;
    private Float scaleX, scaleY;
    private Float textRoate;
    private Float translationX, translationY;
    private ArrayList<CXETimelineCGObject> objects_;
    private SizeF mvSize;

    /**
     * Scales start at 1 and every other number at 0, and both lists start empty, so getters return
     * usable values before any setter or load runs.
     */
    CXETimelineCGImpl() {
        positions_ = new ArrayList<>();
        objects_ = new ArrayList<>();
        size_ = new SizeF(0.0f, 0.0f);
        rotation_ = new Float(0.0f);
        scaleX = new Float(1);
        textRoate = new Float(0);
        scaleY = new Float(1);
        translationX = new Float(0);
        translationY = new Float(0);
        mvSize = new SizeF(0.0f, 0.0f);
    }

    @Override
    public ArrayList<PointF> getPositions() {
        return positions_;
    }

    @Override
    public void setPositions(ArrayList<PointF> v) {
        // Stores the caller's list itself, so a later deserialization clears and refills that same
        // list.
        positions_ = v;
    }

    @Override
    public void setSize(SizeF v) {
        size_ = v;
    }

    @Override
    public SizeF getSize() {
        return size_;
    }

    @Override
    public void setRotation(Float v) {
        rotation_ = v;
    }

    @Override
    public Float getRotation() {
        return rotation_;
    }

    @Override
    public void setTextRoate(Float v) {
        textRoate = v;
    }

    @Override
    public Float getTextRoate() {
        return textRoate;
    }

    @Override
    public void setScaleX(Float v) {
        scaleX = v;
    }

    @Override
    public Float getScaleX() {
        return scaleX;
    }

    @Override
    public void setScaleY(Float v) {
        scaleY = v;
    }

    @Override
    public Float getScaleY() {
        return scaleY;
    }

    @Override
    public void setTranslationX(Float v) {
        translationX = v;
    }

    @Override
    public Float getTranslationX() {
        return translationX;
    }

    @Override
    public void setTranslationY(Float v) {
        translationY = v;
    }

    @Override
    public Float getTranslationY() {
        return translationY;
    }

    @Override
    public void setMVSize(SizeF v) {
        // Builds a new SizeF from the argument's width and height rather than keeping the argument
        // object; a null argument throws NullPointerException.
        mvSize = new SizeF(v.getWidth(), v.getHeight());
    }

    @Override
    public SizeF getMVSize() {
        return mvSize;
    }

    @Override
    public ArrayList<CXETimelineCGObject> getObjects() {
        return objects_;
    }

    @Override
    public CXETimelineCGObject addObject(CXETimelineCGType type) {
        // Only Title and Image create and append an object; any other type returns null and leaves
        // the list unchanged.
        CXETimelineCGObject object = null;
        switch (type) {
            case Title: {
                object = new CXETimelineCGTitle();
                objects_.add(object);
                break;
            }
            case Image: {
                object = new CXETimelineCGImage();
                objects_.add(object);
                break;
            }
            default:
                break;
        }

        return object;
    }

    @Override
    public void serialization(CXEJsonNode parent) {
        // Each position becomes a node {x, y}; when there are none the "positions" key is left
        // out, and deserialization then finds no children and keeps the list empty.
        ArrayList<CXEJsonNode> list = new ArrayList<>();
        for (PointF pos : positions_) {
            CXEJsonNode node = new CXEJsonNode();
            node.append("x", new Double(pos.x));
            node.append("y", new Double(pos.y));
            list.add(node);
        }
        if (!list.isEmpty()) {
            parent.append("positions", list);
        }

        // Size is always written, even when it is still the 0 x 0 default.
        CXEJsonNodeType sizeNode = new CXEJsonNodeType();
        sizeNode.put("width", (double) size_.getWidth());
        sizeNode.put("height", (double) size_.getHeight());
        parent.append("size", sizeNode);

        // Each Float is unboxed here, so none of these fields may have been set to null before
        // serializing.
        parent.append("cgrotation", new Double(rotation_));
        parent.append("textRoate", new Double(textRoate));
        parent.append("cgscalex", new Double(scaleX));
        parent.append("cgscaley", new Double(scaleY));
        parent.append("cgtranslationx", new Double(translationX));
        parent.append("cgtranslationy", new Double(translationY));

        // The mv size uses its own prefixed keys inside the "mvSize" node, and deserialization
        // reads those exact names back.
        CXEJsonNodeType mvSizeNode = new CXEJsonNodeType();
        mvSizeNode.put("mvSizeWidth", (double) mvSize.getWidth());
        mvSizeNode.put("mvSizeHeight", (double) mvSize.getHeight());
        parent.append("mvSize", mvSizeNode);

        // With no objects the method ends here, so no "objects" key is written.
        if (objects_.isEmpty())
            return;

        ArrayList<CXEJsonNode> objectList = new ArrayList<>();
        for (CXETimelineCGObject object : objects_) {
            // The type field decides which subclass cast and CXECGSerialization call apply;
            // objects of any other type are skipped and do not appear in the output.
            switch (object.type) {
                case Title: {
                    CXETimelineCGTitle title = (CXETimelineCGTitle) object;
                    if (title != null) {
                        CXEJsonNode node = CXECGSerialization.serializationTitle(title);
                        objectList.add(node);
                    }
                    break;
                }
                case Image: {
                    CXETimelineCGImage image = (CXETimelineCGImage) object;
                    if (image != null) {
                        CXEJsonNode node = CXECGSerialization.serializationImage(image);
                        objectList.add(node);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        if (!objectList.isEmpty()) {
            parent.append("objects", objectList);
        }
    }

    @Override
    public void deserialization(CXEJsonNode node) {
        // Clearing first keeps a repeated load from appending to earlier data; the remaining
        // fields are overwritten below or, for size and mvSize, only when their node exists.
        positions_.clear();
        objects_.clear();

        ArrayList<CXEJsonNode> list = node.children("positions");
        if (list != null) {
            for (CXEJsonNode n : list) {
                double x = n.value("x", new Double(0));
                double y = n.value("y", new Double(0));
                positions_.add(new PointF((float) x, (float) y));
            }
        }

        // A missing "size" node leaves the current size untouched rather than resetting it.
        CXEJsonNode sizeNode = node.child("size");
        if (sizeNode != null) {
            double w = sizeNode.value("width", new Double(0));
            double h = sizeNode.value("height", new Double(0));
            size_ = new SizeF((float) w, (float) h);
        }

        // Missing keys fall back to 0, including the scales; for example, a node written without
        // "cgscalex" loads scaleX as 0, not the constructor's default of 1.
        double rotation = node.value("cgrotation", new Double(0));
        double scaleX = node.value("cgscalex", new Double(0));
        double scaleY = node.value("cgscaley", new Double(0));
        double translationX = node.value("cgtranslationx", new Double(0));
        double translationY = node.value("cgtranslationy", new Double(0));
        double textRoate = node.value("textRoate", new Double(0));
        rotation_ = (float) rotation;
        this.textRoate = (float) textRoate;
        this.scaleX = (float) scaleX;
        this.scaleY = (float) scaleY;
        this.translationX = (float) translationX;
        this.translationY = (float) translationY;

        CXEJsonNode mvSizeNode = node.child("mvSize");
        if (mvSizeNode != null) {
            double width = mvSizeNode.value("mvSizeWidth", new Double(0));
            double height = mvSizeNode.value("mvSizeHeight", new Double(0));
            mvSize = new SizeF((float) width, (float) height);
        }

        // The "objects" key is absent whenever serialization had no objects, so this branch logs
        // and returns only after every other field has already been loaded.
        ArrayList<CXEJsonNode> objectList = node.children("objects");
        if (objectList == null || objectList.isEmpty()) {
            CXELog.instance.log("load timeline data, get cg data faile.");
            return;
        }
        for (CXEJsonNode jsonNode : objectList) {
            // The type is read as an int with default 0 and mapped through
            // CXETimelineCGType.getEnum; only Title and Image entries are rebuilt, and the rest
            // are dropped.
            int t = jsonNode.value("type", 0);
            CXETimelineCGType type = CXETimelineCGType.getEnum(t);
            switch (type) {
                case Title: {
                    CXETimelineCGTitle title = new CXETimelineCGTitle();
                    CXECGSerialization.deserializationTitle(title, jsonNode);
                    objects_.add(title);
                    break;
                }
                case Image: {
                    CXETimelineCGImage image = new CXETimelineCGImage();
                    CXECGSerialization.deserializationImage(image, jsonNode);
                    objects_.add(image);
                    break;
                }
                default:
                    break;
            }
        }
    }

}
