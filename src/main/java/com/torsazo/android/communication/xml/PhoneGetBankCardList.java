/*
 * Builds the JCX0005 request document and reads the matching reply to obtain a bank list as one
 * string. The caller constructs it with four non-blank request values, calls getInput to get a DOM
 * document whose root gains an input element of fixed-order children, sends that document, and
 * hands the reply to setOutput. setOutput walks the reply root's element children and copies
 * fields from its output element into the result, error and bank-list fields, then sets hasOutput.
 * Every getter checks hasOutput, so each throws IllegalStateException until setOutput has
 * finished, and a second setOutput call also throws.
 */
package com.torsazo.android.communication.xml;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * JCX0005 applying the bank card list
 * JCX0005 申请一卡通列表
 */
public final class PhoneGetBankCardList extends Transaction {
	
	  private static final String TAG = "QueryOrderState";
	  
	
	
	//请求参数
	private final String Card_Type;  /*卡类型*/
	private final String Pay_Channel;   /*支付渠道*/
	private final String Biz_Type;   /*接入产品代码*/
	private String Pay_Type;   /*支付方式*/
	
	//响应参数，只要用于返回一个字符串类型
	 private String Bank_List ;  /*银行列表*/
	
	//预定义部分参数
	private boolean hasOutput=false;
	/**
	 * Stays -1 until a RESULT_STATUS element is read, so a reply without one leaves getResult
	 * returning -1.
	 */
	private int result=-1;      /*结果标识码*/
	/**
	 * Also set to -1 when ERR_CODE text is not an integer, so -1 covers both a missing code and an
	 * unparsable one.
	 */
	private int errorCode=-1;  /*错误代码*/
	private String errorMessage;   /*错误消息*/
	private Date accountDate;  /*系统时间*/
	
	    /**
	     * Rejects null or whitespace-only values in parameter order, so with Card_Type " " and
	     * Pay_Channel null the message names Card_Type; accepted values are stored untrimmed.
	     */
	    public PhoneGetBankCardList(final String Card_Type,final String Pay_Channel,final String Biz_Type,final String Pay_Type) throws IllegalArgumentException {
		      if (Card_Type==null || Card_Type.trim().length()==0){
		    	  throw new IllegalArgumentException("Card_Type cannot be empty.");}
		      
		      if (Pay_Channel==null || Pay_Channel.trim().length()==0){
		    	  throw new IllegalArgumentException("Pay_Channel cannot be empty.");}
		      if (Biz_Type == null || Biz_Type.trim().length()==0)
		    	  throw new IllegalArgumentException("Biz_Type cannot be empty.");
		      if (Pay_Type== null || Pay_Type.trim().length()==0)
		    	  throw new IllegalArgumentException("Pay_Type cannot be empty.");
		         this.Card_Type=Card_Type;
		         this.Pay_Channel=Pay_Channel;
		         this.Biz_Type=Biz_Type;
		         this.Pay_Type=Pay_Type;
		    }

/**
 * Gets xml document setted the input info.
 */
@Override
public Document getInput() throws Exception {
	
	// createDocument comes from Transaction and supplies the document whose root element receives
	// the input element.
	final Document document=createDocument();
	final Element root=document.getDocumentElement();
	
	Element input,temp;
	
	//正式开始创建input节点
	input=document.createElement("input");
	// Children are appended in this order, so the request lists CLIENT_ID, TRADE_CODE,
	// TRADE_START_TIME, PAY_TYPE, PAY_CHANNEL, CARD_TYPE, BIZ_TYPE, then the terminal and version
	// fields.
	root.appendChild(input);
	
	temp=document.createElement("CLIENT_ID");
	temp.appendChild(document.createTextNode(Configuration.CLIENT_ID_CONFIG));
	input.appendChild(temp);
	
	temp=document.createElement("TRADE_CODE");
	temp.appendChild(document.createTextNode("JCX0005"));
	input.appendChild(temp);
	
	temp=document.createElement("TRADE_START_TIME");
	// The time is formatted when getInput runs, with the static formatter simpleDateFormat0 from
	// Transaction, so each call stamps a fresh time.
	temp.appendChild(document.createTextNode(Transaction.simpleDateFormat0.format(new Date())));
	input.appendChild(temp);
	
	temp=document.createElement("PAY_TYPE");
	temp.appendChild(document.createTextNode(Pay_Type));
	input.appendChild(temp);
	
	temp=document.createElement("PAY_CHANNEL");
	temp.appendChild(document.createTextNode(Pay_Channel));
	input.appendChild(temp);
	
	// The constructor rejects a null Card_Type, so this branch is taken on every instance; the
	// same holds for Biz_Type below.
	if(Card_Type!=null){
		temp=document.createElement("CARD_TYPE");
		temp.appendChild(document.createTextNode(Card_Type));
		input.appendChild(temp);
	}
	
	if(Biz_Type!=null){
		temp=document.createElement("BIZ_TYPE");
		temp.appendChild(document.createTextNode(Biz_Type));
		input.appendChild(temp);
	}
	
	
	// The terminal and version values are fixed literals, not constructor arguments.
	temp=document.createElement("TERMINAL_TYPE");//终端编号
	temp.appendChild(document.createTextNode("0"));
	input.appendChild(temp);
	
	temp=document.createElement("TERMINAL_FLAG");//终端标志
	temp.appendChild(document.createTextNode("1.0"));
	input.appendChild(temp);
	
	temp=document.createElement("TERMINAL_INFO");
	temp.appendChild(document.createTextNode("1.0"));
	input.appendChild(temp);
	
	temp=document.createElement("VERSION");
	temp.appendChild(document.createTextNode("1.0"));
	input.appendChild(temp);
	
		
	return document;
}

@Override
public void setOutput(Document ouput) throws Exception {
	// Each instance accepts one reply; reading a second one into the same object throws.
	if(hasOutput)
		throw new IllegalStateException("ouput already setted.");
	
	Node root,node1,node2;
	NodeList list1,list2;
	int length1,length2;
	String temp;
	
	root=ouput.getDocumentElement();
	list1=root.getChildNodes();
	length1=list1.getLength();
	// Only element children of the root are examined; text and whitespace nodes between them are
	// skipped.
	for(int i1=0;i1<length1;i1++){
		node1=list1.item(i1);
		if(node1.getNodeType()!=Node.ELEMENT_NODE)
			continue;
		
		// The API element's children are visited, but nothing is stored from them.
		if(node1.getNodeName().equals("API")){
			list2=node1.getChildNodes();
			length2=list2.getLength();
			for(int i2=0;i2<length2;i2++){
				node2=list2.item(i2);
				if(node2.getNodeType()!=Node.ELEMENT_NODE)
					continue;
				
				if(node2.getNodeName().equals("name")){
				}else if(node2.getNodeName().equals("version")){
				}
			}
			continue;
		}
		
		// The echoed input section is walked in the same way, without storing any value.
		if(node1.getNodeName().equals("input")){
			list2=node1.getChildNodes();
			length2=list2.getLength();
			for(int i2=0;i2<length2;i2++){
				node2=list2.item(i2);
				if(node2.getNodeType()!=Node.ELEMENT_NODE)
					continue;
				
				if(node2.getNodeName().equals("TRADE_CODE")){
				}else if(node2.getNodeName().equals("TRADE_START_TIME")){
				}
			}
		}else if(node1.getNodeName().equals("output")){
			// Fields are read only from the output element; if a tag repeats, the last one wins.
			list2=node1.getChildNodes();
			length2=list2.getLength();
			for(int i2=0;i2<length2;i2++){
				node2=list2.item(i2);
				if(node2.getNodeType()!=Node.ELEMENT_NODE)
					continue;
				
				if(node2.getNodeName().equals("CLIENT_ID")){
					node2.getTextContent();
				}else if(node2.getNodeName().equals("RESULT_STATUS")){
					temp=node2.getTextContent();
					// Non-numeric text such as an empty tag throws NumberFormatException out of
					// setOutput and leaves hasOutput false; the value must also fit a short, so
					// 40000 fails.
					this.result=Short.parseShort(temp);//throw NumberFormatException
				}else if(node2.getNodeName().equals("ERR_CODE")){
					temp=node2.getTextContent();
					try{
						// Unlike RESULT_STATUS, bad text here does not abort parsing: "E01" gives
						// -1.
						this.errorCode=Integer.parseInt(temp);
					}catch(NumberFormatException e){
						this.errorCode=-1;
					}
				}else if(node2.getNodeName().equals("ERR_MESSAGE")){
					this.errorMessage=node2.getTextContent();
				}else if(node2.getNodeName().equals("TRADE_ID")){
					node2.getTextContent();
				}
				else if(node2.getNodeName().equals("BANK_LIST")){
					temp=node2.getTextContent();
					try{
						// The bank list is kept as the element's raw text; any structure inside it
						// is for the caller to parse.
						this.Bank_List=temp;
					}catch(Exception e){
						this.Bank_List=null;
					}
				}
			}
		}
	}
	
	// This is set only after the whole walk succeeds, so an exception above leaves the getters
	// throwing and allows setOutput to be called again, with fields possibly partly filled.
	hasOutput=true;//tag it to be true.That means output info has setted.

}

private void checkOutputState() throws IllegalStateException{
	if(!hasOutput)
		throw new IllegalStateException("hasn't have output setted.");
}

/**
 * If you call this before the output info setted,
 * an IllegalStateException will be throwd.
 * @return the result
 */
@Override
public int getResult() throws IllegalStateException{
	this.checkOutputState();
	return this.result;
}

/**
 * If you call this before the output info setted,
 * an IllegalStateException will be throwd.
 */
@Override
public int getErrorCode() throws IllegalStateException{
	this.checkOutputState();
	return this.errorCode;
}


/**
 * If you call this before the output info setted,
 * an IllegalStateException will be throwd.
 */
@Override
public String getErrorMessage() throws IllegalStateException{
	this.checkOutputState();
	return this.errorMessage;
}


/**
 * If you call this before the output info setted,
 * an IllegalStateException will be throwd.
 * @return Bank_List 银行列表
 */
public String getBank_List() throws IllegalStateException{
	this.checkOutputState();
		// Null when the output element had no BANK_LIST child.
		return this.Bank_List;
}

}
