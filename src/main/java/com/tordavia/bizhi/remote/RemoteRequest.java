/*
 * Fetches data from a remote service and turns its XML replies into ImageAndText items. Each
 * public method builds a GET URL from a Constants base plus query text and sends it with
 * HttpTools.doGet. For lists and details, the reply is passed to parseXML together with an image
 * base path. parseXML reads the paging fields and one ImageAndText per li element into a
 * RemoteList. All public methods except submitVoit catch and log any exception, so their callers
 * get an empty list, an empty RemoteList, a blank item or nothing instead of an error.
 */
package com.tordavia.bizhi.remote;

import android.content.Context;
import android.util.Log;

import com.tordavia.bizhi.async.ImageAndText;
import com.tordavia.bizhi.util.Constants;
import com.tordavia.bizhi.util.StringTools;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RemoteRequest {
	private static final String logTag = "RemoteRequest";
    
	/**
	 * 投票
	 * @param wallpaperId
	 * @param voitType
	 */
	public static void submitVoit(String wallpaperId, String voitType) {
		// The reply is discarded. Unlike voitLike, this method has no catch, so anything doGet
		// throws reaches the caller.
		String urlStr = Constants.url_submit_voit + "?id=" + wallpaperId+"&type="+voitType;
		HttpTools.doGet(urlStr);
	}
	
	public static List<ImageAndText> getCatalog() {
		List<ImageAndText> list = new ArrayList<ImageAndText>();
		// This stays null if the fetch or the parse throws, and the check below then keeps the
		// empty list created above.
		RemoteList rl = null;
		try {
			// Catalog and subject images get the app base path prepended to each pic value, not a
			// wallpaper size folder.
			rl = parseXML(HttpTools.doGet(Constants.url_get_catalog).toString(), "http://wallpaper.example/app/");
		} catch(Exception ex) {
			Log.e(logTag, "getCatalog 请求壁纸分类远程数据异常.", ex);
		}
		if (rl != null) {
			if (rl.getList() != null) list = rl.getList();
		}
		return list;
	}
	
	/**
	 * 专题
	 * @return
	 */
	public static List<ImageAndText> getSubject() {
		List<ImageAndText> list = new ArrayList<ImageAndText>();
		RemoteList rl = null;
		try {
			rl = parseXML(HttpTools.doGet(Constants.url_get_subject).toString(), "http://wallpaper.example/app/");
		} catch(Exception ex) {
			Log.e(logTag, "getCatalog 请求壁纸分类远程数据异常.", ex);
		}
		if (rl != null) {
			if (rl.getList() != null) list = rl.getList();
		}
		return list;
	}
	
	
	/**
	 * 从本地资源中获取分类
	 * @param context
	 * @return
	 */
	public static List<ImageAndText> getCatalogLocal(Context context) {
		List<ImageAndText> list = new ArrayList<ImageAndText>();
		RemoteList rl = null;
		try {
			// Reads the same XML format from the bundled asset catalog.txt, so the catalog can be
			// built without a network call.
			rl = parseXML(StringTools.readAssets("catalog.txt", context), "http://wallpaper.example/app/");
		} catch (Exception ex) {
			Log.e(logTag, "getCatalog 请求壁纸分类远程数据异常.", ex);
		}
		if (rl != null) {
			if (rl.getList() != null) list = rl.getList();
		}
		return list;
	}
	
	/**
	 * 获取专题下的壁纸列表
	 * @param subjectId 请求参数
	 * @return RemoteList
	 */
	public static RemoteList getListSubject(String subjectId) {
		// Callers always get a RemoteList. On failure it is empty, with an empty list.
		RemoteList rl = new RemoteList();
		try {			
			// The argument is concatenated straight onto the base URL, with nothing added between
			// them.
			String urlStr = Constants.url_get_list_subject + subjectId;
			// Pic values here get the path of the small wallpaper folder.
			rl = parseXML(HttpTools.doGet(urlStr).toString(), "http://wallpaper.example/app/uploadfile/wallpaper/small/");
		} catch (Exception ex) {
			Log.e(logTag, "getList 请求壁纸列表远程数据异常.", ex);
		}
		return rl;
	}
	
	/**
	 * 获取壁纸列表
	 * @param s 请求参数
	 * @return RemoteList
	 */
	public static RemoteList getList(String s) {
		// Starting from an empty RemoteList means a failure still returns a non-null value with
		// default paging fields.
		RemoteList rl = new RemoteList();
		try {			
			String urlStr = Constants.url_get_list + s;
			rl = parseXML(HttpTools.doGet(urlStr).toString(), "http://wallpaper.example/app/uploadfile/wallpaper/small/");
		} catch (Exception ex) {
			Log.e(logTag, "getList 请求壁纸列表远程数据异常.", ex);
		}
		return rl;
	}
	
	/**
	 * 根据条数获取不定壁纸列表，无需分页
	 * @param count 条数
	 * @return 
	 */
	public static RemoteList getListByRandom(int count) {
		RemoteList rl = new RemoteList();
		try {			
			// This call and getContent prepend the big folder path instead of the small one.
			String urlStr = Constants.url_get_list_random + "?count="+count;
			rl = parseXML(HttpTools.doGet(urlStr).toString(), "http://wallpaper.example/app/uploadfile/wallpaper/big/");
		} catch (Exception ex) {
			Log.e(logTag, "getList 请求壁纸列表远程数据异常.", ex);
		}
		return rl;
	}
	
	
	/**
	 * 获取内容，根据ID
	 * @param s
	 * @return
	 */
	public static ImageAndText getContent(String s) {
		// This blank item is what the caller gets if the request or the parse throws.
		ImageAndText content = new ImageAndText();
		try {		
			String urlStr = Constants.url_get_content + "?id=" + s;
			RemoteList rl = parseXML(HttpTools.doGet(urlStr).toString(), "http://wallpaper.example/app/uploadfile/wallpaper/big/");
			// Only the first li is used. With no items, or a failed parse whose list is empty,
			// a blank ImageAndText is returned.
			if (rl.getList().size() > 0)
				content = rl.getList().get(0);
		} catch (Exception ex) {
			Log.e(logTag, "getContent 请求壁纸详情远程数据异常.", ex);
		}
		return content;
	}
	
	
	/**
	 * 投票，调接口
	 * @param wallpaperId
	 */
	public static void voitLike(String wallpaperId, String type) {
		try {		
			String urlStr = Constants.url_submit_voit + "?id=" + wallpaperId + "&type=" + type;
			// The reply is only logged, and request errors never reach the caller.
			String ret = HttpTools.doGet(urlStr).toString();		
			Log.d(logTag, ret);
		} catch (Exception ex) {
			Log.e(logTag, "getContent 请求壁纸详情远程数据异常.", ex);
		}
	}
	
	
	/**
	 * 增加标签
	 * @param wallpaperId 壁纸ID
	 * @param tagName 标签名
	 */
	public static void addTags(String wallpaperId, String tagName) {
		try {		
			// Both values go into the query string exactly as given.
			String urlStr = Constants.url_add_tags + "?content_id=" + wallpaperId + "&tag_name=" + tagName;
			String ret = HttpTools.doGet(urlStr).toString();		
			Log.d(logTag, "url=" + urlStr + ", res=" + ret);
		} catch (Exception ex) {
			Log.e(logTag, "addTags 增加标签异常.", ex);
		}
	}
	
	
	
	/**
	 * 解析xml文件.
	 * @param xml 需要解析的xml字符串
	 * @return
	 */
	private static RemoteList parseXML(String xml, String basePath) {
	    // getBytes encodes with the platform default charset, and the parser then decodes those
	    // bytes itself.
	    InputStream is = new ByteArrayInputStream(xml.getBytes());
		// The page fields keep whatever defaults RemoteList gives them unless the matching element
		// is found below.
		RemoteList rl = new RemoteList();
		List<ImageAndText> list = new ArrayList<ImageAndText>();

		Element rootElement = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE，防止外部实体注入；解析器不支持该特性时忽略
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// not supported by this parser
		}
		Document document;
		NodeList liChildList;
		Element li;
		Node liChild;
		String liChildName;
		String liChildValue;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();// 获得DocumentBuilder对象
			document = builder.parse(is);// 得到Document对象
		} catch (Exception e) {
			Log.e(logTag, "parseXML error.", e);
			// When the XML does not parse, the result has default page fields and an empty
			// list.
			return rl;
		}
		rootElement = document.getDocumentElement();// 获得根元素

		NodeList nowpage = rootElement.getElementsByTagName("nowpage");
		// The value is read only when exactly one element with this name exists anywhere under the
		// root; zero or several leave the default. The text must be an integer after trimming, so
		// " 3 " gives 3. An empty element or a non-number throws, and the public caller's catch
		// turns that into its empty result.
		if (nowpage != null && nowpage.getLength() == 1) {
			rl.setNowPage(Integer.parseInt(nowpage.item(0).getFirstChild().getNodeValue().trim()));
		}
		
		NodeList maxpage = rootElement.getElementsByTagName("maxpage");
		if (maxpage != null && maxpage.getLength() == 1) {
		    rl.setMaxPage(Integer.parseInt(maxpage.item(0).getFirstChild().getNodeValue().trim()));				
		}
		
		NodeList record_count = rootElement.getElementsByTagName("record_count");
		if (record_count != null && record_count.getLength() == 1) {
			rl.setRecordCount(Integer.parseInt(record_count.item(0).getFirstChild().getNodeValue().trim()));
		}
		
		// This matches li elements at any depth, in document order, so nested li elements also
		// become items.
		NodeList nodeList = rootElement.getElementsByTagName("li");
		for (int i = 0; i < nodeList.getLength(); i++) {
			// Every li yields one item, even an li with no recognised children.
			ImageAndText r = new ImageAndText();
			li = (Element) nodeList.item(i);
			liChildList = li.getChildNodes();
			for (int j = 0; j < liChildList.getLength(); j++) {
				liChild = liChildList.item(j);
				liChildName = liChild.getNodeName();
				// This skips whitespace text nodes between the children.
				if (Node.ELEMENT_NODE == liChild.getNodeType()) {
				    // 如果内容为空，直接添加空值
				    if(liChild.getFirstChild() == null){
                        liChildValue = "";
				    }else{
				        // Only the first child node is read, so a value split by a comment or a
				        // nested element keeps just its first part.
				        liChildValue = liChild.getFirstChild().getNodeValue();   
				    }
					if (liChildName.equals("id")) {
						r.setId(liChildValue);
					} else if (liChildName.equals("name")) {
						r.setName(liChildValue);
					} else if (liChildName.equals("pic")) {
						// With basePath "p/" and pic "a.jpg" the image URL is "p/a.jpg". A null
						// basePath leaves the pic value unchanged.
						r.setImageUrl(((basePath==null)?"":basePath)+liChildValue);
					} else if (liChildName.equals("like_count")) {
						// Count values are not trimmed and must be plain integers. An empty or
						// padded value such as " 5" makes parseInt throw, which aborts the whole
						// parse and drops every item.
						r.setLikeCount(Integer.parseInt(liChildValue));
					} else if (liChildName.equals("nolike_count")) {
						r.setNoLikeCount(Integer.parseInt(liChildValue));
					} else if (liChildName.equals("use_count")) {
						r.setUseCount(Integer.parseInt(liChildValue));
					} else if (liChildName.equals("click_count")) {
						r.setCount(Integer.parseInt(liChildValue));
					} else if (liChildName.equals("date")) {
						r.setDate(liChildValue);
					} else if (liChildName.equals("info")) {
						r.setInfo(liChildValue);
					} else if (liChildName.equals("tags")) {
						// Other element names are ignored, and a name repeated inside one li
						// overwrites its earlier value.
						r.setTags(liChildValue);
					}
				}
			}

			list.add(r);
		}
		rl.setList(list);

		return rl;
	}
	
}
