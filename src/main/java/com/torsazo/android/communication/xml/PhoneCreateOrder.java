/*
 * Builds the request for the fixed trade code JZF0003 around a business data string, optionally
 * with a bank code and mobile number, and reads the server reply into fields. The constructors
 * validate their arguments. getInput stamps Trade_Start_Time and writes the input element.
 * setOutput, allowed to succeed once, copies values from the output section into fields and then
 * sets hasOutput. Every getter goes through checkOutputState, so none can be read until a reply
 * has been parsed without error.
 */
package com.torsazo.android.communication.xml;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Single-use: one object carries one request and at most one parsed reply.
 */
public final class PhoneCreateOrder extends Transaction {
	private final static String TAG = "QueryOrderState";
	
	/**
	 * Bank_Code and Mobile are null only when the object is built with the one-argument
	 * constructor, which drops BANK_CODE and MOBILE from the request.
	 */
	private final String Bank_Code;
	private final String Business_Data;
	
    /**
     * Set only by getInput; getTrade_Start_Time relies on it.
     */
    private String Trade_Start_Time;
    private boolean hasOutput = false;
    private int result = -1;
    private int errorCode = -1;
    private final String Mobile;
    
    /**
     * Reply values, null until setOutput meets the matching element.
     */
    private String Order_Id;
    private String Fund; 
    private String Business_Name;
    private String Goods_Desc; 
    private String Real_Name;
    private String Id_Number;
    private String Mobile_Phone;
    /**
     * First_Use is public, so it can be read without the hasOutput check that getFirst_Use
     * applies.
     */
    public String First_Use;
    private String Overage_Fund;
    private String Business_Code;
    
    public String errorMessage;
    /**
     * Raw ERR_CODE text as received, kept alongside the parsed errorCode.
     */
    public String errorCodeStr;
    private java.util.Date accountDate;

    /**
     * Accepts only non-blank business data: null, "" or "   " (trimmed length 0) all throw
     * IllegalArgumentException.
     */
    public PhoneCreateOrder (String Business_Data ) throws IllegalArgumentException {
    	if (Business_Data == null || Business_Data.trim().length() == 0) {
            throw new IllegalArgumentException("Business_Data cannot be empty.");
        }
       
    	this.Bank_Code = null;
    	this.Business_Data = Business_Data;
    	this.Mobile = null;
    }
    
    /**
     * Checks run in argument order and stop at the first failure, so with both Bank_Code and
     * Mobile blank the message names Bank_Code. Each field is assigned right after its check, but
     * a later throw discards the object anyway.
     */
    public PhoneCreateOrder (String Bank_Code, String Business_Data, String Mobile) throws IllegalArgumentException {
    
    	if (Bank_Code == null || Bank_Code.trim().length() == 0) {
            throw new IllegalArgumentException("Bank_Code cannot be empty.");
        }
    	this.Bank_Code = Bank_Code;
    	
    	if (Business_Data == null || Business_Data.trim().length() == 0) {
            throw new IllegalArgumentException("Business_Data cannot be empty.");
        }
    	this.Business_Data = Business_Data;
   
    	if (Mobile == null || Mobile.trim().length() == 0) {
            throw new IllegalArgumentException("Mobile cannot be empty.");
        }	
    	
    	this.Mobile = Mobile;
    }

    
    /**
     * Writes one input element under the root from createDocument. It sends no trade or order
     * identifiers, only the business data, the optional bank code and mobile, the optional user
     * entity, and the fixed terminal and version fields. Calling it again re-stamps
     * Trade_Start_Time.
     */
    public Document getInput() throws Exception {
        Document document = createDocument();
        Element root = document.getDocumentElement();
        
        Element element = document.createElement("input");
        root.appendChild(element );
        
        Element elementTemp = document.createElement("CLIENT_ID");
        elementTemp.appendChild(document.createTextNode(Configuration.CLIENT_ID_CONFIG));
        element.appendChild(elementTemp);
        
        elementTemp = document.createElement("TRADE_CODE");
        elementTemp.appendChild(document.createTextNode("JZF0003"));
        element.appendChild(elementTemp);
        
        elementTemp = document.createElement("TRADE_START_TIME");
        Trade_Start_Time = simpleDateFormat0.format(new Date());
        elementTemp.appendChild(document.createTextNode(Trade_Start_Time));
        element.appendChild(elementTemp);
        
        if(Bank_Code != null) {
	        elementTemp = document.createElement("BANK_CODE");
	        elementTemp.appendChild(document.createTextNode(Bank_Code ));
	        element.appendChild(elementTemp);
        }
        
        // Both constructors reject a null Business_Data, so this element is in every request.
        if(Business_Data != null) {
	        elementTemp = document.createElement("BUSINESS_DATA");
	        elementTemp.appendChild(document.createTextNode(Business_Data));
	        element.appendChild(elementTemp);
        }
        
        // USER_ID_ENTILITY is sent only when the configured value is non-empty.
        if (!Configuration.User_Id_Entility.equals("")){
	        elementTemp = document.createElement("USER_ID_ENTILITY");
	        elementTemp.appendChild(document.createTextNode(Configuration.User_Id_Entility));
	        element.appendChild(elementTemp);
        }
        
        if(Mobile != null) {
	        elementTemp = document.createElement("MOBILE");
	        elementTemp.appendChild(document.createTextNode(Mobile));
	        element.appendChild(elementTemp);
        }
        
        // These four fixed values are sent on every request.
        elementTemp = document.createElement("TERMINAL_TYPE");
        elementTemp.appendChild(document.createTextNode("0"));
        element.appendChild(elementTemp);
        
        elementTemp = document.createElement("TERMINAL_FLAG");
        elementTemp.appendChild(document.createTextNode("1.0"));
        element.appendChild(elementTemp);
        
        elementTemp = document.createElement("TERMINAL_INFO");
        elementTemp.appendChild(document.createTextNode("1.0"));
        element.appendChild(elementTemp);
        
        elementTemp = document.createElement("VERSION");
        elementTemp.appendChild(document.createTextNode("1.0"));
        element.appendChild(elementTemp);

        return document;
    }

    @Override
    public void setOutput(final Document output) throws Exception {
        // Rejects a second reply so the first parse is kept.
        if (hasOutput) {
            throw new IllegalStateException("ouput already setted.");
        }
        
        Element root = output.getDocumentElement();
        NodeList nodeList = root.getChildNodes();
        int nodeListLength = nodeList.getLength();
        for( int i = 0; i< nodeListLength; i++ ) {
        	Node node = nodeList.item(i);
        	if (node.getNodeType() == Node.ELEMENT_NODE) {
        		if(node.getNodeName().equals("API")) {
        			NodeList nodeList1 = node.getChildNodes();
        			int nodeListLength1 = nodeList1.getLength();
        			for( int j = 0; j< nodeListLength1; j++ ) {
        				Node node1 = nodeList1.item(j);
        				if (node1.getNodeType() == Node.ELEMENT_NODE) {
        					if(node1.getNodeName().equals("name")) {
        					}
        					else if(node1.getNodeName().equals("version")) {
        					}        					
                		}
                	}
        		}
        		else if(node.getNodeName().equals("input")) {
        			NodeList nodeList1 = node.getChildNodes();
        			int nodeListLength1 = nodeList1.getLength();
        			for( int j = 0; j< nodeListLength1; j++ ) {
        				Node node1 = nodeList1.item(j);
        				if (node1.getNodeType() == Node.ELEMENT_NODE) {
        					if(node1.getNodeName().equals("TRADE_CODE")) {
        					}
        					else if(node1.getNodeName().equals("TRADE_START_TIME")) {
        					}        					
                		}
                	}
        		}
        		else if(node.getNodeName().equals("output")) {
        			System.out.println();
        			NodeList nodeList1 = node.getChildNodes();
        			int nodeListLength1 = nodeList1.getLength();
        			for( int j = 0; j< nodeListLength1; j++ ) {
        				Node node1 = nodeList1.item(j);
        				if( node1.getNodeType() == Node.ELEMENT_NODE) {
        					// temp is declared anew for each element, so a value from a previous
        					// child cannot reach the ERR_CODE parse.
        					String temp = null;
        					 // CLIENT_ID is skipped and not stored.
        					 if( node1.getNodeName().equals("CLIENT_ID")) {
        						 continue;
        					 }
        					 else if(node1.getNodeName().equals("RESULT_STATUS")) {
        						 // The value must parse as a short. A bad value throws out of
        						 // setOutput before hasOutput is set. Example: "1" gives result 1.
        						 result = Short.parseShort(node1.getTextContent());
        					 }
        					 else if( node1.getNodeName().equals("BANK_ACCOUNT_LIST")) {
        						// The bank account list is printed to standard output and not kept
        						// in any field.
        						temp = node1.getTextContent();
        						System.out.println("这是此时的list内容-----》"+temp);
        					 }
        					else if ( node1.getNodeName().equals("ERR_CODE")) {
        			    		try {
        			    			// errorCodeStr holds the text unchanged; only what follows the
        			    			// six-character FRONT. prefix is parsed. So "FRONT.2001" gives
        			    			// errorCode 2001, while "FRONT." alone leaves it at -1.
        			    			errorCodeStr = node1.getTextContent();
        			    			if(errorCodeStr != null && errorCodeStr.contains("FRONT.")) {
        			    				temp = errorCodeStr.substring(6);
        			    			}
        			    			if(temp != null && !temp.equalsIgnoreCase(""))
        			    				errorCode = Integer.parseInt(temp);
        			    		}
        			    		catch ( NumberFormatException ex ) {
        			    			errorCode = -1;
        			    		}
        			    	}
        					else if ( node1.getNodeName().equals("ERR_MESSAGE")) {
        						errorMessage = node1.getTextContent();
        			    	}
        					else if ( node1.getNodeName().equals("TRADE_ID")) {
        			    		String  tempx  = node1.getTextContent();
        			    	}
        					 else if ( node1.getNodeName().equals("ORDER_ID")) {
         			    		String  tempx  = node1.getTextContent();
         			    		// getTextContent may throw DOMException. The field is then set to
         			    		// null rather than aborting the parse, and each reply field below
         			    		// uses the same pattern.
         			    		try {
         			    			Order_Id = node1.getTextContent();
         			    		} catch (final Exception e) {
         			    			Order_Id = null;
         			    		}
         			    	}
        					else if ( node1.getNodeName().equals("FUND")) {
         			    		String  tempx  = node1.getTextContent();
         			    		try {
         			    			Fund = node1.getTextContent();
         			    		} catch (final Exception e) {
         			    			Fund = null;
         			    		}
         			    	}
        					else if ( node1.getNodeName().equals("BUSINESS_NAME")) {
         			    		String  tempx  = node1.getTextContent();
         			    		try {
         			    			Business_Name = node1.getTextContent();
         			    		} catch (final Exception e) {
         			    			Business_Name = null;
         			    		}
         			    	}
        					 else if ( node1.getNodeName().equals("GOODS_DESC")) {
          			    		String  tempx  = node1.getTextContent();
          			    		try {
          			    			Goods_Desc = node1.getTextContent();
          			    		} catch (final Exception e) {
          			    			Goods_Desc = null;
          			    		}
          			    	}
        					else if ( node1.getNodeName().equals("REAL_NAME")) {
          			    		String  tempx  = node1.getTextContent();
          			    		try {
          			    			Real_Name = node1.getTextContent();
          			    		} catch (final Exception e) {
          			    			Real_Name = null;
          			    		}
          			    	}
        					else if ( node1.getNodeName().equals("ID_NUMBER")) {
          			    		String  tempx  = node1.getTextContent();
          			    		try {
          			    			Id_Number = node1.getTextContent();
          			    		} catch (final Exception e) {
          			    			Id_Number = null;
          			    		}
          			    	}
        					else if ( node1.getNodeName().equals("MOBILE_PHONE")) {
          			    		String  tempx  = node1.getTextContent();
          			    		try {
          			    			Mobile_Phone = node1.getTextContent();
          			    		} catch (final Exception e) {
          			    			Mobile_Phone = null;
          			    		}
          			    	}
        					else if ( node1.getNodeName().equals("FIRST_USE")) {
          			    		String  tempx  = node1.getTextContent();
          			    		try {
          			    			First_Use = node1.getTextContent();
          			    		} catch (final Exception e) {
          			    			First_Use = null;
          			    		}
          			    	}
        					else if( node1.getNodeName().equals("BUSINESS_CODE")) {
        						String tempx = node1.getTextContent();
        						try{
        							// Business_Code is filled only from the reply; this class
        							// never sends a BUSINESS_CODE element.
        							Business_Code = node1.getTextContent();
        						}catch (final Exception e){
        							Business_Code = null;
        						}
        					}
        					else if ( node1.getNodeName().equals("OVERAGE_FUND")) {
          			    		String  tempx  = node1.getTextContent();
          			    		try {
          			    			Overage_Fund = node1.getTextContent();
          			    		} catch (final Exception e) {
          			    			Overage_Fund = null;
          			    		}
          			    	}
        				}
        			}
        			
        		}
        	}
        }
        // Set last, so a parse that threw can be retried with another document.
        hasOutput = true;
    }
    
    /**
     * Shared guard called first by every getter.
     */
    private void checkOutputState() throws IllegalStateException {
        if (!hasOutput) {
            throw new IllegalStateException("hasn't have output setted.");
        }
    }
    
    public int getResult() throws IllegalStateException {
        checkOutputState();
    	return result; 
    }
    public int getErrorCode() throws IllegalStateException {
    	checkOutputState();
    	return errorCode;
    }
    public String getErrorMessage() throws IllegalStateException {
        checkOutputState();
    	return errorMessage;
    }
    
    public String getOrder_Id() throws IllegalStateException {
        checkOutputState();
    	return Order_Id;
    }
    public String getFund() throws IllegalStateException {
        checkOutputState();
    	return Fund;
    }
    
    public String getBusiness_Name() throws IllegalStateException {
        checkOutputState();
    	return Business_Name; 
    }
    public String getGoods_Desc() throws IllegalStateException {
    	checkOutputState();
    	return Goods_Desc;
    }
    /**
     * Cuts the stamped start time to its first 14 characters. getInput must have run first, or
     * Trade_Start_Time is null and the call throws.
     */
    public String getTrade_Start_Time() throws IllegalStateException {
        checkOutputState();
    	return Trade_Start_Time.substring(0,14); 
    }
    
    public String getReal_Name() throws IllegalStateException {
        checkOutputState();
    	return Real_Name;
    }
    public String getId_Number() throws IllegalStateException {
        checkOutputState();
    	return Id_Number;
    }
    
    public String getMobile_Phone() throws IllegalStateException {
        checkOutputState();
    	return Mobile_Phone; 
    }
    public String getFirst_Use() throws IllegalStateException {
    	checkOutputState();
    	return First_Use;
    }
    
    public String getOverage_Fund() throws IllegalStateException {
        checkOutputState();
    	return Overage_Fund; 
    }
    /**
     * Returns the reply's BUSINESS_CODE, or null when the reply had none.
     */
    public String getBusiness_Code() throws IllegalStateException{
    	checkOutputState();
    	return Business_Code;
    }
}
