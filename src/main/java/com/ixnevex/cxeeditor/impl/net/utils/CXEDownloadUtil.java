/*
 * Downloads media for checked content ids in two asynchronous steps per id: a JSON POST to the
 * model's URL fetches that id's file list and cookies, then a GET saves the first file ending in
 * .mp4, .jpg or .png into the media cache directory. Results reach a DownLoadCallback:
 * setMediaTotal once with the id count, then putInfo with one DownFileInfo that both steps of that
 * id fill in, plus showToask on download errors. The nested CXEMediaInfo, ResponseMessage,
 * MediaDataItem and FileItem classes give the Gson shape of the POST reply. Callers reach the
 * class through the lazily created instance from getInstance.
 */
package com.ixnevex.cxeeditor.impl.net.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.ixnevex.cxeeditor.iface.CXECheckedMediaModel;
import com.ixnevex.cxeutility.source.CXEPath;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;

public class CXEDownloadUtil {
	
	private static CXEDownloadUtil instance;
	
	public static CXEDownloadUtil getInstance(){
		
		if (instance == null) {
			instance =  new CXEDownloadUtil();
		}
		return instance;
	}
	
    /**
     * Receiver for download results; every call site here checks it for null, so a null callback
     * just means no reports.
     */
    public static interface DownLoadCallback {
    	public void showToask(String text);
    	public void putInfo(DownFileInfo info);
    	public void setMediaTotal(int count);
    }
    
    /**
     * setMediaTotal is sent before any request starts, so a receiver can count putInfo calls
     * against it; an empty id array gives setMediaTotal(0) and no requests. The requests are
     * asynchronous, so results may arrive in any order, not in id order.
     */
    public void downloadMedia(CXECheckedMediaModel checkedMedia,DownLoadCallback callback) {
    	
    	String[] ids = checkedMedia.getContentIds();
    	
    	int toatal = ids.length;
    	if (callback != null) {
			callback.setMediaTotal(toatal);
		}
    	for (int i = 0; i < toatal; i++) {
    		downloadItem(callback, checkedMedia.getUrl(), ids[i], checkedMedia.getToken(), checkedMedia.getSiteCode(), checkedMedia.getRegion());
		}
    }
    
    /**
     * Each id gets its own DownFileInfo, captured by both the POST callbacks and, through
     * downloadFile, the GET callbacks, so the receiver sees the same object from either step.
     */
    public void downloadItem(final DownLoadCallback callback,String urlStr,String id,String token,String siteCode,String region) {
    	final DownFileInfo downFileInfo = new DownFileInfo();
    	downFileInfo.setId(id);
		// The body carries a single id, so "A1" is sent as {"contentIds":["A1"]}; token, siteCode
		// and region go as headers, and downloadFile sends them again.
		PostStringBuilder ps =  OkHttpUtils.postString().url(urlStr).content("{\"contentIds\":[\""+id+"\"]}").mediaType(MediaType.parse("application/json; charset=utf-8"));
        ps
		.addHeader("token", token)
		.addHeader("siteCode", siteCode)
		.addHeader("region",region)
		.build()
        .execute(new StringCallback()
        {
            @Override
            public void onError(Call call, Exception e,int id)
            {
            	// A failure here leaves errStep at its default 0, which separates a failed
            	// file-list request from a failed download (errStep 1).
            	downFileInfo.setErrMessage(e.getMessage());
            	if (callback != null) {
					callback.putInfo(downFileInfo);
				}
            }

            @Override
            public void onResponse(String response,int id)
            {
                String result2 = ""+response;
                Gson gson = new Gson();
                CXEMediaInfo mediaInfo = gson.fromJson(result2, CXEMediaInfo.class);
                // Only a reply whose ResponseMessage status equals "success" exactly is searched
                // for files; a missing ResponseMessage or any other status falls to the else
                // branch.
                if (mediaInfo.getResponseMessage() != null && mediaInfo.ResponseMessage.getStatus().equals("success")) {
                	MediaDataItem[] items = mediaInfo.getData();
                    // Set once a file is chosen, so each id starts one download at most. For items
                    // [{fileItems:[a.xml, b.mp4, c.jpg]}], a.xml is skipped, b.mp4 is downloaded
                    // and c.jpg is ignored.
                    boolean isDownload = false;
                	for (MediaDataItem item : items) {
                		String groupName = item.getGroupName();
                		// An item with an empty fileItems array is skipped, as are all items after
                		// the one that produced a download.
                		if (!isDownload && item.getFileItems().length > 0) {
                			for (FileItem fileItem : item.getFileItems()) {
								if ( (fileItem.getEntityName().endsWith(".mp4") || fileItem.getEntityName().endsWith(".jpg") || fileItem.getEntityName().endsWith(".png")) && !isDownload) {
									
			                		// cookList is declared as Object, so Gson builds a
			                		// LinkedTreeMap from a JSON object. Each value is turned into
			                		// a String; a missing map gives an empty cookie.
			                		LinkedTreeMap cookListMap = mediaInfo.getCookList() instanceof LinkedTreeMap ? (LinkedTreeMap) mediaInfo.getCookList() : new LinkedTreeMap();
		                            Set cookListKeys = cookListMap.keySet();
		                            StringBuilder cookie = new StringBuilder();
		                            for (Object key : cookListKeys) {
		                                String keyStr = (String) key;
		                                cookie.append(keyStr).append("=").append(String.valueOf(cookListMap.get(keyStr))).append(";");
		                            }
		                            String cookieStr = cookie.toString();
		                            // Trims the trailing ";" from the joined pairs, so
		                            // {"sid":"x","lang":"en"} yields "sid=x;lang=en"; an empty map
		                            // leaves "" as it is.
		                            if (cookieStr.length() > 1) {
		                                cookieStr = cookieStr.substring(0, cookieStr.length() - 1);
		                            }
		                            // The entity name becomes the saved file name, so it is
		                            // checked in downloadFile before any request is sent.
		                            downloadFile(downFileInfo,callback, fileItem.getDownLoadPath(), token, siteCode, region, cookieStr, fileItem.getEntityName());
		                            isDownload = true;
								}
							}
                		}
					}
                    // Reached when no file name ends in .mp4, .jpg or .png; it gets the same
                    // message as an unsuccessful reply.
                    if (!isDownload) {
                    	downFileInfo.setErrMessage("没有适合的质量");
                    	if (callback != null) {
        					callback.putInfo(downFileInfo);
        				}
					}
                } else {
                	downFileInfo.setErrMessage("没有适合的质量");
                	if (callback != null) {
    					callback.putInfo(downFileInfo);
    				}
				}
            }
        });
    }
    
    
    /**
     * 下载文件
     * @param downFileInfo
     * @param callback
     * @param url
     * @param token
     * @param siteCode
     * @param region
     * @param cookie
     * @param fileName
     */
    private void downloadFile(final DownFileInfo downFileInfo,final DownLoadCallback callback,String url,String token,String siteCode,String region,String cookie,final String fileName) {
        // Any exception thrown while setting up the request, including the file-name check below,
        // is caught and reported like a failed download.
        try {
        	String cacheDir = CXEPath.getInstance().downloadMediaFile();
        	// getName strips any directory part, so only a bare name passes: "clip.mp4" is
        	// accepted, while "a/clip.mp4" gives "clip.mp4", fails the comparison and throws.
        	if (fileName == null || !new File(fileName).getName().equals(fileName)) {
        		throw new IllegalArgumentException("invalid file name: " + fileName);
        	}
        	GetBuilder get = OkHttpUtils.get();
        	get.url(url)
            .addHeader("token", token)
            .addHeader("siteCode", siteCode)
            .addHeader("region",region)
            .addHeader("Cookie", cookie);
        	// FileCallBack writes the response body to cacheDir/fileName and hands the resulting
        	// File to onResponse.
        	get.build().execute(new FileCallBack(cacheDir,fileName)
                    {

                        @Override
                        public void onError(Call call, Exception e, int id)
                        {
                            Log.i("anying","err----------->"+e.getMessage());
                        	if (callback != null) {
								callback.showToask("err----------->"+e.getMessage());
							}
                        	downFileInfo.setErrMessage(e.getMessage());
                        	// Step 1 marks a failure in the download itself, after the file list
                        	// was fetched.
                        	downFileInfo.setErrStep(1);
                        	if (callback != null) {
								callback.putInfo(downFileInfo);
							}
                        }

                        @Override
                        public void onResponse(File response, int id)
                        {
                        	Log.i("anying","down---------->");
                        	downFileInfo.setSuccess(true);
                        	// The path comes from the File the callback wrote, not from cacheDir,
                        	// so it matches what is on disk.
                        	downFileInfo.setFilePath(response.getPath());
                        	downFileInfo.setFileName(fileName);
                        	if (callback != null) {
								callback.putInfo(downFileInfo);
							}
                        }
                        @Override
                        public void inProgress(float progress, long total, int id) {
                        	super.inProgress(progress, total, id);
                        	// Only the latest progress value is kept; it reaches the receiver only
                        	// inside a later putInfo, not on each update.
                        	downFileInfo.setPercent(progress);
                        	Log.i("anying","progress---------->"+progress);
                        }
                        
                    });
		} catch (Exception e) {
			 // Setup failures reach the receiver as both a toast and a putInfo with errStep 1,
			 // just as a failed GET does.
			 Log.i("anying","err----------->路径不对");
			 if (callback != null) {
					callback.showToask("err----------->"+e.getMessage());
				}
        	 downFileInfo.setErrMessage(e.getMessage());
        	 downFileInfo.setErrStep(1);
        	 if (callback != null) {
					callback.putInfo(downFileInfo);
				}
		}
    }

    
    
    /**
     * Per-id result; on success isSuccess, filePath and fileName are set, on failure errMessage
     * and errStep, with percent the last progress seen.
     */
    public class DownFileInfo{
    	private String id;
    	private String filePath;
    	private boolean isSuccess = false;
    	private String errMessage;
    	private int errStep = 0;//1 下载失败  0 文件信息获取失败
    	private float percent;
    	private String fileName;
    	public String getFileName() {
			return fileName;
		}  
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		public float getPercent() {
			return percent;
		}
		public void setPercent(float percent) {
			this.percent = percent;
		}
		public int getErrStep() {
			return errStep;
		}
		public void setErrStep(int errStep) {
			this.errStep = errStep;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getFilePath() {
			return filePath;
		}
		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}
		public boolean isSuccess() {
			return isSuccess;
		}
		public void setSuccess(boolean isSuccess) {
			this.isSuccess = isSuccess;
		}
		public String getErrMessage() {
			return errMessage;
		}
		public void setErrMessage(String errMessage) {
			this.errMessage = errMessage;
		}
    }
    
	
	/**
	 * Gson fills the fields by name, so MAM_sid, data, cookList and ResponseMessage must match the
	 * reply's JSON keys exactly.
	 */
	public class CXEMediaInfo{
        private String MAM_sid;
        private MediaDataItem[] data;
        /**
         * Declared as Object so that any JSON shape parses; downloadItem reads it only when it is
         * a map.
         */
        private Object cookList;
        private ResponseMessage ResponseMessage;
        
        public ResponseMessage getResponseMessage() {
			return ResponseMessage;
		}
		public void setResponseMessage(ResponseMessage responseMessage) {
			ResponseMessage = responseMessage;
		}
		public String getMAM_sid() {
			return MAM_sid;
		}
		public void setMAM_sid(String mAM_sid) {
			MAM_sid = mAM_sid;
		}
		public MediaDataItem[] getData() {
			return data;
		}
		public void setData(MediaDataItem[] data) {
			this.data = data;
		}
		public Object getCookList() {
			return cookList;
		}
		public void setCookList(Object cookList) {
			this.cookList = cookList;
		}
    }
	
    class ResponseMessage{
        private String status;
        public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
    }
    
    class MediaDataItem{
        private String groupName;
        private FileItem[] fileItems;
        public String getGroupName() {
			return groupName;
		}
		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}
		public FileItem[] getFileItems() {
			return fileItems;
		}
		public void setFileItems(FileItem[] fileItems) {
			this.fileItems = fileItems;
		}
    }
    class FileItem{
        private String entityName;
        private String downLoadPath;
		public String getEntityName() {
			return entityName;
		}
		public void setEntityName(String entityName) {
			this.entityName = entityName;
		}
		public String getDownLoadPath() {
			return downLoadPath;
		}
		public void setDownLoadPath(String downLoadPath) {
			this.downLoadPath = downLoadPath;
		}
    }

	
}
