/*
 * Builds the request for the fixed trade code JZF0002 from an SMS code, trade and order
 * identifiers, a signature, and the card number, mobile and bank code of a PhonePaymentProfile,
 * then reads the server's reply into fields. getInput must run before getTrade_Start_Time, because
 * it is the only place Trade_Start_Time is set. setOutput may succeed only once. It walks the
 * reply's API, input and output sections, but only children of output set reply fields, and it
 * sets hasOutput last. Each getter calls checkOutputState first, so reading before a successful
 * setOutput throws IllegalStateException.
 */
package com.torsazo.android.communication.xml;

import com.torsazo.android.payment.PhonePaymentProfile;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Instances are single-use: hasOutput only ever goes from false to true, so one object carries one
 * request and one parsed reply.
 */
public final class PhoneConductPaymentSecond extends Transaction {
	private final static String TAG = "QueryOrderState";
	
	/**
	 * Request values taken from the constructor; any that is null is left out of the request XML.
	 * Order_Id is also overwritten by setOutput when the reply carries ORDER_ID.
	 */
	private String Trade_Id;
	private String SMS;
	private String Business_Code;
	private String Order_Id;
	private String Digital_Signature;
	
	
	/**
	 * Source of BANK_ACCOUNT, MOBILE_PHONE and BANK_CODE. It must be non-null when getInput runs,
	 * because its getters are called there without a check.
	 */
	private final PhonePaymentProfile paymentProfile;
	
	/**
	 * Set only by getInput, so it stays null until a request has been built.
	 */
	private String Trade_Start_Time;
    private boolean hasOutput = false;
    /**
     * result and errorCode start at -1 and keep that value when the reply has no RESULT_STATUS or
     * no usable ERR_CODE.
     */
    private int result = -1;
    private int errorCode = -1;
    /**
     * Public fields filled from the reply's CLIENT_ID and TRADE_ID. They have no getters and no
     * hasOutput check, so reading them before setOutput gives null.
     */
    public String clientID;
    public String tradeId;
    /**
     * Reply values written by setOutput; each stays null when its element is missing from the
     * output section.
     */
    private String Fund; 
    private String Business_Name;
    private String Goods_Desc; 
    private String Real_Name;
    private String Id_Number;
    private String Mobile_Phone;
    private String First_Use;
    private String Overage_Fund;
    
    public String errorMessage;
    private java.util.Date accountDate;

    
    /**
     * Stores the arguments without checks. Any of the strings may be null, which only drops the
     * matching element from the request.
     */
    public PhoneConductPaymentSecond (PhonePaymentProfile paymentProfile,
    		String Trade_Id,String SMS,String Business_Code,String Order_Id,String Digital_Signature) throws IllegalArgumentException {
        this.paymentProfile = paymentProfile;
        this.Trade_Id = Trade_Id;
        this.SMS = SMS;
        this.Business_Code =Business_Code;
        this.Order_Id = Order_Id;
        this.Digital_Signature = Digital_Signature;
      
    }
    
    /**
     * Appends one input element under the root returned by createDocument and fills it in a fixed
     * order: client id, trade code and start time first, then the optional request values, then
     * the profile values, then the constant terminal and version fields. Each call re-stamps
     * Trade_Start_Time with the current time.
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
        elementTemp.appendChild(document.createTextNode("JZF0002"));
        element.appendChild(elementTemp);
        
        elementTemp = document.createElement("TRADE_START_TIME");
        // The formatted time is kept in the field as well as sent, so getTrade_Start_Time reports
        // the time of the most recent request built.
        Trade_Start_Time = simpleDateFormat0.format(new Date());
        elementTemp.appendChild(document.createTextNode(Trade_Start_Time));
        element.appendChild(elementTemp);
        
        if( Trade_Id != null) {
	        elementTemp = document.createElement("TRADE_ID");
	        elementTemp.appendChild(document.createTextNode(Trade_Id));
	        element.appendChild(elementTemp);
        }
        
        // USER_ID_ENTILITY is sent only when the configured value is non-empty.
        if (!Configuration.User_Id_Entility.equals("")){
	        elementTemp = document.createElement("USER_ID_ENTILITY");
	        elementTemp.appendChild(document.createTextNode(Configuration.User_Id_Entility));
	        element.appendChild(elementTemp);
        }
        
        if ( SMS != null) {
	        elementTemp = document.createElement("SMS");
	        elementTemp.appendChild(document.createTextNode(SMS));
	        element.appendChild(elementTemp);
        }
        
        if ( Business_Code != null) {
	        elementTemp = document.createElement("BUSINESS_CODE");
	        elementTemp.appendChild(document.createTextNode(Business_Code));
	        element.appendChild(elementTemp);
        }
        
        if ( Order_Id != null) {
	        elementTemp = document.createElement("ORDER_ID");
	        elementTemp.appendChild(document.createTextNode(Order_Id));
	        element.appendChild(elementTemp);
        }
        
        if ( Digital_Signature != null) {
	        elementTemp = document.createElement("DIGITAL_SIGNATURE");
	        elementTemp.appendChild(document.createTextNode(Digital_Signature));
	        element.appendChild(elementTemp);
        }
        
        // Each profile getter is called twice: once to test for null and once to read the text.
        if(paymentProfile.getCardNumber() != null) {
	        elementTemp = document.createElement("BANK_ACCOUNT");
	        elementTemp.appendChild(document.createTextNode(paymentProfile.getCardNumber()));
	        element.appendChild(elementTemp);
        }
        
        if(paymentProfile.getMobile() != null) {
	        elementTemp = document.createElement("MOBILE_PHONE");
	        elementTemp.appendChild(document.createTextNode(paymentProfile.getMobile()));
	        element.appendChild(elementTemp);
        }
        
        if(paymentProfile.getBankCode() != null) {
	        elementTemp = document.createElement("BANK_CODE");
	        elementTemp.appendChild(document.createTextNode(paymentProfile.getBankCode()));
	        element.appendChild(elementTemp);
        }
        
        // These five elements carry fixed text and are sent on every request, whatever the
        // constructor received.
        elementTemp = document.createElement("IS_NEED_BIND");
        elementTemp.appendChild(document.createTextNode("1"));
        element.appendChild(elementTemp);
        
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

    /**
     * Reads only direct children of the root and, inside output, only its direct children; deeper
     * elements are never examined. When a reply element appears twice, the later one wins, because
     * each match simply overwrites its field.
     */
    public void setOutput(final Document output) throws Exception {
        // A second call throws here before touching any field, so the first parsed reply is kept.
        if (hasOutput) {
            throw new IllegalStateException("ouput already setted.");
        }
        
        Element root = output.getDocumentElement();
        NodeList nodeList = root.getChildNodes();
        int nodeListLength = nodeList.getLength();
        for( int i = 0; i< nodeListLength; i++ ) {
        	Node node = nodeList.item(i);
        	// Text, comment and other non-element children are skipped at each level.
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
        			NodeList nodeList1 = node.getChildNodes();
        			int nodeListLength1 = nodeList1.getLength();
        			for( int j = 0; j< nodeListLength1; j++ ) {
        				Node node1 = nodeList1.item(j);
        				if(node1.getNodeType() == Node.ELEMENT_NODE) {
        					if(node1.getNodeName().equals("CLIENT_ID")) {
        						String temp = node1.getTextContent();
            					clientID = temp;
        					}
        					else if( node1.getNodeName().equals("RESULT_STATUS")) {
        						// RESULT_STATUS must parse as a short (-32768 to 32767). Otherwise
        						// NumberFormatException leaves setOutput before hasOutput is set,
        						// and the getters keep throwing. Example: "0" gives result 0.
        						String temp = node1.getTextContent();
            					result = Short.parseShort(temp);
        					} 
        					else if ( node1.getNodeName().equals("ERR_CODE")) {
        			    		try {
        			    			String temp = node1.getTextContent();
        			    			
        			    			// When the value contains FRONT., its first six characters
        			    			// (the length of that prefix) are dropped: "FRONT.1001"
        			    			// becomes "1001", so errorCode is 1001.
        			    			if(temp != null && temp.contains("FRONT.")) {
        			    				temp = temp.substring(6);
        			    			}
        			    			// An empty value leaves errorCode at -1. Text that is not an
        			    			// integer, such as "E01", is caught below and also gives -1.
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
        			    		tradeId = node1.getTextContent();
        			    	}
        					 else if ( node1.getNodeName().equals("ORDER_ID")) {
         			    		String  temp  = node1.getTextContent();
         			    		// getTextContent can throw DOMException. The catch then leaves the
         			    		// field null instead of failing the whole parse, and the same
         			    		// pattern repeats for each reply field below.
         			    		try {
         			    			// This replaces the Order_Id passed to the constructor, so
         			    			// getOrder_Id returns the reply's value when present and the
         			    			// request's value otherwise.
         			    			Order_Id = node1.getTextContent();
         			    		} catch (final Exception e) {
         			    			Order_Id = null;
         			    		}
         			    	}
        					else if ( node1.getNodeName().equals("FUND")) {
         			    		String  temp  = node1.getTextContent();
         			    		try {
         			    			Fund = node1.getTextContent();
         			    		} catch (final Exception e) {
         			    			Fund = null;
         			    		}
         			    	}
        					else if ( node1.getNodeName().equals("BUSINESS_NAME")) {
         			    		String  temp  = node1.getTextContent();
         			    		try {
         			    			Business_Name = node1.getTextContent();
         			    		} catch (final Exception e) {
         			    			Business_Name = null;
         			    		}
         			    	}
        					 else if ( node1.getNodeName().equals("GOODS_DESC")) {
          			    		String  temp  = node1.getTextContent();
          			    		try {
          			    			Goods_Desc = node1.getTextContent();
          			    		} catch (final Exception e) {
          			    			Goods_Desc = null;
          			    		}
          			    	}
        					else if ( node1.getNodeName().equals("REAL_NAME")) {
          			    		String  temp  = node1.getTextContent();
          			    		try {
          			    			Real_Name = node1.getTextContent();
          			    		} catch (final Exception e) {
          			    			Real_Name = null;
          			    		}
          			    	}
        					else if ( node1.getNodeName().equals("ID_NUMBER")) {
          			    		String  temp  = node1.getTextContent();
          			    		try {
          			    			Id_Number = node1.getTextContent();
          			    		} catch (final Exception e) {
          			    			Id_Number = null;
          			    		}
          			    	}
        					else if ( node1.getNodeName().equals("MOBILE_PHONE")) {
          			    		String  temp  = node1.getTextContent();
          			    		try {
          			    			Mobile_Phone = node1.getTextContent();
          			    		} catch (final Exception e) {
          			    			Mobile_Phone = null;
          			    		}
          			    	}
        					else if ( node1.getNodeName().equals("FIRST_USE")) {
          			    		String  temp  = node1.getTextContent();
          			    		try {
          			    			First_Use = node1.getTextContent();
          			    		} catch (final Exception e) {
          			    			First_Use = null;
          			    		}
          			    	}
        					else if ( node1.getNodeName().equals("OVERAGE_FUND")) {
          			    		String  temp  = node1.getTextContent();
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
        // Reached only when no parse error escaped, so a parse that threw can be retried with
        // another document.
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
     * Returns the first 14 characters of the stamped start time. It needs getInput to have run and
     * the formatted time to be at least 14 characters long; otherwise the call throws.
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
}
