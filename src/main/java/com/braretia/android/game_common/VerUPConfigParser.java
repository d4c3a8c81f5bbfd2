/*
 * Loads a list of server addresses from an XML asset and lets callers step through them one at a
 * time. LoadConfig runs a SAX parse with this object as the handler. startDocument empties the
 * list, and the first attribute of each url element is appended in document order. The index is
 * separate state that parsing leaves alone, so after a reload callers should call ResetIndex and
 * then walk the list with CurrentIPConfig, IsCurrentIndexEnd and NextIndex.
 */
package com.braretia.android.game_common;

import android.content.Context;

import com.braretia.android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class VerUPConfigParser extends DefaultHandler {
    /* ------------------------------ CONSTANT ------------------------------ */
	public static final String LOG_TAG 				= "+++ VerUPConfigParser +++";
	
	/* ------------------------------ MEMBER VALUES ------------------------------ */
    protected ArrayList<String> m_ConfigList 		= new ArrayList<String>();
    /**
     * Position in m_ConfigList; NextIndex advances it with no upper bound, so it can run past the
     * end, where CurrentIPConfig returns null.
     */
    protected int m_nIndex 							= 0;
	
    /* ------------------------------ INTERFACE ------------------------------ */
	// LoadConfig : 加载url配置xml文件
	// @parameters:
	//		content	应用程序的上下文Context
	//		strFileName Asset目录下的xml文件名
	// @return : 负数错误
	//		0 成功
	//	 	-1 ParserConfigurationException;
	//	 	-2 SAXException;
	//	 	-3 IOException;
	//	 	-4 Exception;
	public int LoadConfig(Context content, String strFileName){
		int nRet = 0;
		InputStream is = null;
		try {
            is = content.getAssets().open(strFileName);
            InputSource source = new InputSource(is);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);	// startElement 的 localName 只在命名空间模式下给出
            SAXParser parser = factory.newSAXParser();   
            XMLReader reader = parser.getXMLReader();

            reader.setContentHandler(this);
            // parse drives the callbacks below synchronously, so the list is complete when
            // LoadConfig returns 0, and it keeps any entries read before a failure.
            reader.parse(source);
		} catch (ParserConfigurationException pce) { 
			Log.e(LOG_TAG, "LoadConfig > ParserConfigurationException");
			nRet = -1;
		} catch (SAXException se) { 
			Log.e(LOG_TAG, "LoadConfig > SAXException");
			nRet = -2;
		} catch (IOException ie) { 
			Log.e(LOG_TAG, "LoadConfig > IOException");
			nRet = -3;
		} catch (Exception e) {
			// A null Context fails with a NullPointerException and ends up here as -4; a missing
			// asset throws an IOException instead and returns -3.
			Log.e(LOG_TAG, "LoadConfig > Exception");
			nRet = -4;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) { }
		}
		return nRet;
	}
	
	// CurrentIPConfig : 获得当前配置
	// @return : 
	//		当前ip
	//		null 无效
	public String CurrentIPConfig() {
		String strRet = null;
		// An index that is negative or past the end gives null; e.g. index 3 with 3 entries.
		if (m_nIndex < 0 || m_nIndex >= m_ConfigList.size()) {
			strRet = null;
		} else {
			strRet = m_ConfigList.get(m_nIndex); 
		}
		return strRet;
	}
	
	// GetCurrentIndex : 获得当前索引
	// @return : 
	//		当前索引
	public int GetCurrentIndex() {
		return m_nIndex;
	}
	
	// ResetIndex : 重制索引
	public void ResetIndex() {
		m_nIndex = 0;
	}
	
	// IsCurrentIndexEnd : 当前是否结束
	// @return : 
	//		true 当前索引到结尾
	//		false 当前不是结尾
	public boolean IsCurrentIndexEnd() {
		boolean bRet = false;
		// True on the last entry or beyond; with an empty list size - 1 is -1, so index 0 already
		// counts as the end.
		if (m_nIndex >= m_ConfigList.size() - 1)
			bRet = true;
		return bRet;
	}
	
	// NextIndex : 迈进到下个索引
	public void NextIndex() {
		m_nIndex ++;
	}
	
	
	/* ------------------------------ OVERRIDE ------------------------------ */
	
	@Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
    }
 
    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }
 
    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        super.endElement(uri, localName, name);
    }
 
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Clearing here lets LoadConfig run again without duplicating entries, but m_nIndex keeps
        // its previous value.
        m_ConfigList.clear();
    }
 
    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        // 遇到 url 节点时,将其第一个属性值添加到 m_ConfigList
        if (localName.equals("url")) {
        	// getValue(0) returns null when the element has no attributes, so such elements are
        	// skipped; the attribute's name is not checked.
        	String strURL = attributes.getValue(0);
        	if (strURL != null)
        		m_ConfigList.add(strURL);
        }
    }
}
