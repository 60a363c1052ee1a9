/*
 * Builds the JYK0001 request that asks for an SMS verification code and reads the random
 * validation id back from the reply. The constructor requires five non-blank values. getInput
 * combines them with static Configuration values into an input element whose retry entries appear
 * only when Is_Retry is "1". setOutput parses one reply, and every getter throws
 * IllegalStateException until that has completed; a second setOutput call also throws.
 */
package com.torsazo.android.communication.xml;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * JYK0001 获取短信验证码
 */
public final class PhoneGetSMSVerificationCode extends Transaction {
	
	  private static final String TAG = "QueryOrderState";
	
	
	
	//请求参数
	private final String Mobile_Phone_No; /*手机号*/
	private final String Is_Retry;  /*是否重试 否：0；是：1*/
	private final String Retry_Times;   /*重试次数*/
	private final String Retry_Period;   /*重发时间*/
	private final String Message_Content;   /*自定义短信内容*/
	private final String Message_Type;   /*短信类型*/
	
	//响应参数，只要用于返回一个字符串类型
	 private String Randrom_Validate_Id ;  /*随机验证码唯一ID*/
	
	
	
	//预定义部分参数
	private boolean hasOutput=false;
	/**
	 * Stays -1 unless the output element carries RESULT_STATUS.
	 */
	private int result=-1;      /*结果标识码*/
	/**
	 * Also set to -1 when ERR_CODE text is not an integer.
	 */
	private int errorCode=-1;  /*错误代码*/
	private String errorMessage;   /*错误消息*/
	
	    /**
	     * Message_Type is the only argument left unchecked, so null is accepted and just drops
	     * MESSAGE_TYPE from the request; the other five must be non-null and not whitespace-only.
	     */
	    public PhoneGetSMSVerificationCode(final String Mobile_Phone_No,final String Is_Retry,final String Retry_Times,final String Retry_Period,final String Message_Content,final String Message_Type) throws IllegalArgumentException {
		      if (Mobile_Phone_No==null || Mobile_Phone_No.trim().length()==0){
		    	  throw new IllegalArgumentException("Mobile_Phone_No cannot be empty.");}
		      
		      if (Is_Retry==null || Is_Retry.trim().length()==0){
		    	  throw new IllegalArgumentException("Is_Retry cannot be empty.");}
		      if (Retry_Times == null || Retry_Times.trim().length()==0)
		    	  throw new IllegalArgumentException("Retry_Times cannot be empty.");
		      if (Retry_Period== null || Retry_Period.trim().length()==0)
		    	  throw new IllegalArgumentException("Retry_Period cannot be empty.");
		           if (Message_Content== null || Message_Content.trim().length()==0)
			    	  throw new IllegalArgumentException("Message_Content cannot be empty.");
			         this.Mobile_Phone_No=Mobile_Phone_No;
			         this.Is_Retry=Is_Retry;
			         this.Retry_Times=Retry_Times;
			         this.Retry_Period=Retry_Period;
			         this.Message_Content=Message_Content;
			         this.Message_Type=Message_Type;
		    }

/**
 * Gets xml document setted the input info.
 */
@Override
public Document getInput() throws Exception {
	
	final Document document=createDocument();
	final Element root=document.getDocumentElement();
	
	Element input,temp;
	
	//正式开始创建input节点
	input=document.createElement("input");
	root.appendChild(input);
	
	// TRADE_CODE comes before CLIENT_ID in this request, the order in which the elements are
	// appended.
	temp=document.createElement("TRADE_CODE");
	temp.appendChild(document.createTextNode("JYK0001"));
	input.appendChild(temp);
	
	temp=document.createElement("TRADE_START_TIME");
	temp.appendChild(document.createTextNode(Transaction.simpleDateFormat0.format(new Date())));
	input.appendChild(temp);
	
	
	temp=document.createElement("CLIENT_ID");
	temp.appendChild(document.createTextNode(Configuration.CLIENT_ID_CONFIG));
	input.appendChild(temp);
	
	
	if(Mobile_Phone_No!=null){
		temp=document.createElement("MOBILE_PHONE_NO");
		temp.appendChild(document.createTextNode(Mobile_Phone_No));
		input.appendChild(temp);
	}
	
	// The constructor rejects null here, so IS_RETRY is always written, with its text untrimmed.
	if(Is_Retry!=null){
		temp=document.createElement("IS_RETRY");
		temp.appendChild(document.createTextNode(Is_Retry));
		input.appendChild(temp);
	}
	
	// retry details are only sent when retrying is requested
	if(Is_Retry.equals("1")){
		// With Is_Retry "1", both RETRY_TIMES and RETRY_PERIOD follow IS_RETRY; with "0" or any
		// other text, even " 1", both are left out although the constructor required them.
		if(Retry_Times!=null){
			temp=document.createElement("RETRY_TIMES");
			temp.appendChild(document.createTextNode(Retry_Times));
			input.appendChild(temp);
			}
	
			if(Retry_Period!=null){
			temp=document.createElement("RETRY_PERIOD");
			temp.appendChild(document.createTextNode(Retry_Period));
			input.appendChild(temp);
		    }
		}
	
	// No null check is needed because the constructor rejects a null Message_Content.
	temp=document.createElement("MESSAGE_CONTENT");
	temp.appendChild(document.createTextNode(Message_Content));
	input.appendChild(temp);
	
	// A null Message_Type omits this element; an empty string still sends an empty tag.
	if(Message_Type!=null){
		temp=document.createElement("MESSAGE_TYPE");
		temp.appendChild(document.createTextNode(Message_Type));
		input.appendChild(temp);
	}
	
	// FUND takes the static Configuration.MONEY as it stands when getInput runs, not a constructor
	// argument.
	temp=document.createElement("FUND");
	temp.appendChild(document.createTextNode(Configuration.MONEY));
	input.appendChild(temp);
	
	
	
	// Terminal and version entries are fixed literals and always come last.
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
	// Each instance accepts one reply; a second call throws before any parsing.
	if(hasOutput)
		throw new IllegalStateException("ouput already setted.");
	
	Node root,node1,node2;
	NodeList list1,list2;
	int length1,length2;
	String temp;
	
	root=ouput.getDocumentElement();
	list1=root.getChildNodes();
	length1=list1.getLength();
	// Only element children of the root are inspected; whitespace text nodes are skipped.
	for(int i1=0;i1<length1;i1++){
		node1=list1.item(i1);
		if(node1.getNodeType()!=Node.ELEMENT_NODE)
			continue;
		
		// Children of API and of the echoed input element are visited, but nothing is stored from
		// them.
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
			// Values come only from the output element; a repeated tag overwrites the earlier
			// value.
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
					// Non-numeric or out-of-short-range text, such as 40000, throws
					// NumberFormatException out of setOutput and leaves hasOutput false.
					this.result=Short.parseShort(temp);//throw NumberFormatException
				}else if(node2.getNodeName().equals("ERR_CODE")){
					temp=node2.getTextContent();
					try{
						// Bad ERR_CODE text such as "E01" gives -1 rather than stopping the parse.
						this.errorCode=Integer.parseInt(temp);
					}catch(NumberFormatException e){
						this.errorCode=-1;
					}
				}else if(node2.getNodeName().equals("ERR_MESSAGE")){
					this.errorMessage=node2.getTextContent();
				}else if(node2.getNodeName().equals("TRADE_ID")){
					node2.getTextContent();
				}
				else if(node2.getNodeName().equals("RANDOM_VALIDATE_ID")){
					// Only an element named exactly RANDOM_VALIDATE_ID fills this field; without
					// one it stays null.
					temp=node2.getTextContent();
					try{
						this.Randrom_Validate_Id=temp;
						
					}catch(Exception e){
						this.Randrom_Validate_Id=null;
					}
				}
			}
		}
	}
	
	// Set only after the walk succeeds, so after an exception the getters keep throwing and
	// setOutput may be called again.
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
 * @return String Randrom_Validate_Id;随机验证码唯一ID
 */
public String getRandrom_Validate_Id() throws IllegalStateException{
	this.checkOutputState();
		// Null when the reply's output element had no RANDOM_VALIDATE_ID child.
		return this.Randrom_Validate_Id;
}

}
