/*
 * Fills one GoodInfo from a SAX stream of a goods detail document, splitting tags into those
 * inside a lasted_remark element and those outside it. startElement only raises the remark flag.
 * endElement picks the target field by end tag name and by whether that flag is up, then clears
 * the text buffer inherited from AbsTaskHandler. Each field therefore gets only the text read
 * since the previous end tag. Callers read the result from the public info field after parsing.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.GoodInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetGoodsDetailHandler extends AbsTaskHandler {

	public GoodInfo info = new GoodInfo();
	/**
	 * True between the start and end of lasted_remark; while it is true, id, info and image_url
	 * fill the remark instead of the goods itself.
	 */
	private boolean in_lasted_remark = false;
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if("lasted_remark".equals(localName)){
			in_lasted_remark = true;
		}
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Inside the remark there are two separate chains, one for user fields and one for remark
		// fields. An end tag can match at most one name in each, for example id sets remark.id and
		// never info.id.
		if(in_lasted_remark){
			if("user_id".equals(localName)){
				info.remark.user.userid = buffer.toString().trim();
			}else if("user_name".equals(localName)){
				info.remark.user.username = buffer.toString().trim();
			}else if("user_image_url".equals(localName)){
				info.remark.user.image = buffer.toString().trim();
			}
			
			
			if("created_at".equals(localName)){
				info.remark.createdAt = buffer.toString().trim();
			}else if("image_url".equals(localName)){
				info.remark.img = buffer.toString().trim();
			}else if("info".equals(localName)){
				info.remark.info = buffer.toString().trim();
			}else if("id".equals(localName)){
				info.remark.id = buffer.toString().trim();
			}
			else if("reply_counts".equals(localName)){
				info.remark.replyNum = getBuffer();
			}
		}
		else if("image_url".equals(localName)){
			info.img = buffer.toString().trim();
		}else if("info".equals(localName)){
			info.info = buffer.toString().trim();
		}else if("id".equals(localName)){
			info.id = buffer.toString().trim();
		}else if("name".equals(localName)){
			info.name = buffer.toString().trim();
		}else if("info".equals(localName)){
			info.info = getBuffer();
		}else if("price".equals(localName)){
			info.price = buffer.toString().trim();
		}else if("lasted_edit_time".equals(localName)){
			info.lastEditTime = buffer.toString().trim();
		}
		
		
		else if("poi_id".equals(localName)){
			info.poi.id = buffer.toString().trim();
		}else if("poi_lon".equals(localName)){
			info.poi.poi_lon = buffer.toString().trim();
		}else if("poi_lat".equals(localName)){
			info.poi.poi_lat = buffer.toString().trim();
		}else if("poi_name".equals(localName)){
			info.poi.name = buffer.toString().trim();
		}else if("poi_addr".equals(localName)){
			info.poi.addr = buffer.toString().trim();
		}else if("distance".equals(localName)){
			info.poi.distance = buffer.toString().trim();
		}
		else if("remark_num".equals(localName)){
			info.remarkCount = getBuffer();
		}
		// This check comes after the chains, so the lasted_remark end tag itself is handled while
		// the flag is still up, where it matches no field.
		if("lasted_remark".equals(localName)){
			in_lasted_remark = false;
		}
		// Runs on every end tag, matched or not, so text from one element never carries into the
		// next.
		clearBuffer();
	}
	
	

}
