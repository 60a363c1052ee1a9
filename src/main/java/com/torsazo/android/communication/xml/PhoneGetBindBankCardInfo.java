/*
 * Builds the JCX0004 request for the bank card bound to a mobile number and reads the reply into
 * bank code, account and account-list strings. getInput produces a DOM document with an input
 * element whose optional entries depend on the mobile value and on the static Configuration
 * business code and user id. setOutput parses one reply and marks the object as answered. Every
 * getter throws IllegalStateException until setOutput has completed, and setOutput throws on a
 * second call.
 */
package com.torsazo.android.communication.xml;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * JCX0004  obtain a unique binding card
 * JCX0004  获取唯一绑定卡信息
 */
public final class PhoneGetBindBankCardInfo extends Transaction {
	
	  private static final String TAG = "QueryOrderState";
	
	
	
	//请求参数
	private final String Mobile; /*用户绑定的手机号码*/
	
	//响应参数，只要用于返回一个字符串类型
	private String Bank_Account ;  /*银行帐号*/
	private String Bank_Account_List; /*银行帐号列表*/
	private String Bank_Code;
	
	//预定义部分参数
	private boolean hasOutput=false;
	/**
	 * Stays -1 unless the reply's output element carries RESULT_STATUS.
	 */
	private int result=-1;      /*结果标识码*/
	/**
	 * Also set to -1 when ERR_CODE text does not parse as an integer.
	 */
	private int errorCode=-1;  /*错误代码*/
	private String errorMessage;   /*错误消息*/
	private Date accountDate;  /*系统时间*/
	
	    /**
	     * The mobile value is not checked: null leaves MOBILE out of the request, while an empty
	     * string still sends an empty MOBILE tag.
	     */
	    public PhoneGetBindBankCardInfo(final String Mobile) throws IllegalArgumentException {
		     
		         this.Mobile=Mobile;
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
	
	temp=document.createElement("CLIENT_ID");
	temp.appendChild(document.createTextNode(Configuration.CLIENT_ID_CONFIG));
	input.appendChild(temp);
	
	temp=document.createElement("TRADE_CODE");
	temp.appendChild(document.createTextNode("JCX0004"));
	input.appendChild(temp);
	
	temp=document.createElement("TRADE_START_TIME");
	// The start time is taken when getInput runs, so each call stamps a new time.
	temp.appendChild(document.createTextNode(Transaction.simpleDateFormat0.format(new Date())));
	input.appendChild(temp);
	
	
	if(Mobile!=null){
		temp=document.createElement("MOBILE");
		temp.appendChild(document.createTextNode(Mobile));
		input.appendChild(temp);
	}
	// Configuration.Business_Code must be non-null here because equals is called on it; an empty
	// string leaves BUSINESS_CODE out of the request.
	if(!Configuration.Business_Code.equals("")){
		temp=document.createElement("BUSINESS_CODE");
		temp.appendChild(document.createTextNode(Configuration.Business_Code));
		input.appendChild(temp);
		// Writes the business code to standard output each time the element is added.
		System.out.println("执行到了这里 businesscode这里----》"+Configuration.Business_Code);
	}
	// Same rule as the business code: the user id must be non-null, and an empty string omits
	// USER_ID_ENTILITY.
	if(!Configuration.User_Id_Entility.equals("")){
		temp=document.createElement("USER_ID_ENTILITY");
		temp.appendChild(document.createTextNode(Configuration.User_Id_Entility));
		input.appendChild(temp);
		System.out.println("执行到了config。user——id——entility这里--->"+Configuration.User_Id_Entility);
	}
	
	// This prints the user id whether or not its element was added.
	System.out.println("执行到了外面config。user——id——entility这里--->"+Configuration.User_Id_Entility);
	
	
	// Terminal and version entries are fixed literals, appended after the optional ones.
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
				else if(node2.getNodeName().equals("BANK_CODE")){
					// Bank values are stored as raw element text; any of the three missing from
					// the reply stays null.
					temp=node2.getTextContent();
					try{
						this.Bank_Code=temp;
						
					}catch(Exception e){
						this.Bank_Code=null;
					}
				}
				
				else if(node2.getNodeName().equals("BANK_ACCOUNT")){
					temp=node2.getTextContent();
					try{
						this.Bank_Account=temp;
						
					}catch(Exception e){
						this.Bank_Account=null;
					}
				}
				
				
				else if(node2.getNodeName().equals("BANK_ACCOUNT_LIST")){
					temp=node2.getTextContent();
					// Prints the raw account-list text to standard output when the element is
					// found.
					System.out.println("终于找打了，此时的temp为----》"+temp);
					try{
						this.Bank_Account_List=temp;
						
					}catch(Exception e){
						this.Bank_Account_List=null;
					}
				}
			}
		}
	}
	
	// Reached only if the walk finishes without an exception; after a failure the getters keep
	// throwing and setOutput may be called again.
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
 * @return 返回Bank_Code
 */
public String getBank_Code() throws IllegalStateException{
	this.checkOutputState();
	return this.Bank_Code;
}



/**
 * If you call this before the output info setted,
 * an IllegalStateException will be throwd.
 * @return  Bank_Account; 银行帐号
 */
public String getBank_Account() throws IllegalStateException{
	this.checkOutputState();
	return this.Bank_Account;
}

/**
 * If you call this before the output info setted,
 * an IllegalStateException will be throwd.
 */
public String getBank_Account_List() throws IllegalStateException{
	this.checkOutputState();
	// Null when the reply had no BANK_ACCOUNT_LIST element.
	return this.Bank_Account_List;
}

}
