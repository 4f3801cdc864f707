/*
 * Reads wheel-size data from the WheelValues.xml asset using DOM parsing. getWheelDiameter opens
 * and parses the asset, closing the stream in finally. initWheelData turns each "item" element
 * into a WheelDiameterGroup holding its "tire" children. IO and parse errors are printed and yield
 * an empty list.
 */
package cn.evritor.qiyu.util;

import android.content.Context;

import cn.evritor.qiyu.entity.WheelDiameter;
import cn.evritor.qiyu.entity.WheelDiameterGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLParseUtil {
	/**
	 * Returns an empty list rather than null when the asset cannot be opened or parsed.
	 */
	public static List<WheelDiameterGroup> getWheelDiameter(Context context){
		List<WheelDiameterGroup> list = new ArrayList<WheelDiameterGroup>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		InputStream inputStream = null;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			inputStream = context.getResources().getAssets().open("WheelValues.xml");
			Document document = builder.parse(inputStream);
			Element root = document.getDocumentElement();
			list = initWheelData(root,document);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally{
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	private static List<WheelDiameterGroup> initWheelData(Element root,Document document){
		List<WheelDiameterGroup> list = new ArrayList<WheelDiameterGroup>();
		try {
			// The search runs on the whole document, not on root, so "item" elements at any depth
			// are found, in document order.
			NodeList nodes = document.getElementsByTagName("item");
			if (nodes!=null&&nodes.getLength()>0) {
				for (int i = 0; i < nodes.getLength(); i++) {
					WheelDiameterGroup group = new WheelDiameterGroup();
					Element wheelEl = (Element) nodes.item(i);
					group.name = wheelEl.getAttribute("value");
					// A missing or non-numeric id makes parseInt throw; the catch below then stops
					// the loop, returning only the groups already built.
					group.id = Integer.parseInt(wheelEl.getAttribute("id"));
					group.nodes = new ArrayList<WheelDiameter>();
					NodeList nodesChild = wheelEl.getElementsByTagName("tire");
					if (nodesChild!=null&&nodesChild.getLength()>0) {
						for (int j = 0; j < nodesChild.getLength(); j++) {
							Element wheelTire = (Element) nodesChild.item(j);
							WheelDiameter tire = new WheelDiameter();
							tire.id = Integer.parseInt(wheelTire.getAttribute("id"));
							tire.name = wheelTire.getAttribute("value");
							// The "girth" attribute is kept as a string in value, not parsed.
							tire.value = wheelTire.getAttribute("girth");
							group.nodes.add(tire);
						}
					}
					list.add(group);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
