/*
 * Describes a media file that a timeline clip refers to by name, URL, local identify and file
 * type, and writes those four fields to JSON or reads them back. The time getters always return 0
 * and the time setters store nothing. On load, background music entries take their URL from the
 * shared resource loader in CXETimelineDataImpl when one is set.
 */
package com.ixnevex.cxedata.source;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineFile;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineFileType;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.net.MalformedURLException;
import java.net.URL;

class CXETimelineFileImpl implements CXETimelineFile, CXEClipFunction {
    
    private String name_;
    
    private URL url_;
    
    private String localIdentify_;
    
    private CXETimelineFileType type_;
    
    /**
     * Starts as a Normal file with empty strings and no URL.
     */
    CXETimelineFileImpl()
    {
        name_ = "";
        url_ = null;
        localIdentify_ = "";
        type_ = CXETimelineFileType.Normal;
    }
    
    ///
    ///   name
    ///
    @Override
    public String getName()
    {
        return name_;
    }
    @Override
    public void setName(String name) { name_ = name; }
    
    @Override
    public boolean isImageClip() {
        // Only the Image type counts as an image clip.
        return type_ == CXETimelineFileType.Image ? true : false;
    }
    
    ///
    ///   url
    ///
    @Override
    public URL getUrl()
    {
        return url_;
    }
    @Override
    public void setUrl(URL url) throws MalformedURLException {
        url_ = url;
    }
    
    ///
    ///   localIdentify
    ///
    @Override
    public String getLocalIdentify()
    {
        return localIdentify_;
    }
    @Override
    public void setLocalIdentify(String localIdentify) {
        localIdentify_ = localIdentify;
    }
    
    
    ///
    ///   type
    ///
    @Override
    public CXETimelineFileType getType()
    {
        return type_;
    }
    @Override
    public void setType(CXETimelineFileType type) { type_ = type; }
    
    
    @Override
    public double getClipIn() {
        return 0;
    }
    
    @Override
    public double getClipOut() {
        return 0;
    }
    
    @Override
    public double getDuration() {
        return 0;
    }
    
    @Override
    public double getPhysicalDuration() {
        return 0;
    }
    
    @Override
    public double getTrimIn() {
        return 0;
    }
    
    @Override
    public double getTrimOut() {
        return 0;
    }
    
    @Override
    public void setClipIn(double clipIn) {
    }
    
    @Override
    public void setClipOut(double clipOut) {
    }
    
    @Override
    public void setDuration(double duration) {
    }
    
    @Override
    public void setPhysicalDuration(double physicalDuration) {
    }
    
    @Override
    public void setTrimIn(double trimIn) {
    }
    
    @Override
    public void setTrimOut(double trimOut) {
    }
    
    @Override
    public void serialization(CXEJsonNode node)
    {
        // Keys match those read by deserialization, and type is stored as its integer value; url_
        // must be set before saving because toString is called on it.
        node.append("name", name_);
        node.append("url", url_.toString());
        node.append("localidentify", localIdentify_);
        node.append("type", type_.getValue());
    }
    
    @Override
    public void deserialization(CXEJsonNode node) throws MalformedURLException {
        String def = "";
        String name = node.value("name", def);
        String url = node.value("url", def);
        String localidentify = node.value("localidentify", def);
        // A missing type defaults to 1 and is converted through CXETimelineFileType.getEnum.
        Integer type =  node.value("type", Integer.valueOf(1));
        
        name_ = new String(name);
        
        /// Background music is resolved through the resource loader when one is set
        if (CXETimelineFileType.getEnum(type) == CXETimelineFileType.BackgroundMusic
                && CXETimelineDataImpl.resourceLoader_ != null)
        {
            url = CXETimelineDataImpl.resourceLoader_.backgroundMusicPath(localidentify);
        }
        
        // new URL throws MalformedURLException for a missing or malformed url; by then name_ has
        // been updated, but localIdentify_ and type_ have not.
        url_ = new URL(url);
        
        localIdentify_ = new String(localidentify);
        
        type_ = CXETimelineFileType.getEnum(type);
    }
}
