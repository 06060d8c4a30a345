/*
 * Plain holder for a response's codes, message and session id, plus a DOM node with its child
 * list.
 */
package com.nordenia.superseller.to;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * 应答转输对象
 *
 */
public class ResponseTO {
	
	public int responseCode;
	
	public String responseMsg;
	
	public String sessionId;
	
	public Node singelNode;
	
	public NodeList childrenNode;
	
	public int responseStatusCode;
	
}
