/*
 * Shared settings for the rest of the program: the SOAP service address, namespace and header
 * element names with their credentials, a page size, the Handler message codes, and the result
 * codes the web API returns in err_code. The fields without final can be reassigned at run time.
 */
package com.garberia.radarbasic.webservice;

public class AppConstant {
    public static String GARBERIA_WSDL_URL = "http://cmds.vendor.example/HypnotistWS.asmx";
    public static String GARBERIA_NAMESPACE = "http://namespace.vendor.example/";
    public static String GARBERIA_CMDS = "http://cmds.vendor.example/";
    public static String GARBERIA_SOAPHEADER_ParentElement_Name = "MXSoapHeader";
    public static String GARBERIA_SOAPHEADER_ChildElement_Name1 = "Username";
    public static String GARBERIA_SOAPHEADER_ChildElement_Name2 = "Password";
    public static String GARBERIA_SOAPHEADER_USERNAME = "YOUR_SOAP_USERNAME";
    public static String GARBERIA_SOAPHEADER_PASSWORD = "YOUR_SOAP_PASSWORD";
    public static int PAGE_SIZE = 15;
    public static final int HANDLER_BLEMAC = 1001;
    /**
     * The Handler codes count up from 1001: 1002, 1003 and so on up to UPDATE_VERSION at 1009.
     * WIFIMAC jumps to 1011, AUTO_UPDATE is 1012, and 1010 is left unused.
     */
    public static final int HANDLER_BLEMAC_WRITE = HANDLER_BLEMAC + 1;
    public static final int HANDLER_BLEMAC_WRITEOK = HANDLER_BLEMAC + 2;
    public static final int HANDLER_BLEMAC_SIZE_ZERO = HANDLER_BLEMAC + 3;
    public static final int HANDLER_BUNDLD_STATUS = HANDLER_BLEMAC + 4;
    public static final int HANDLER_BLEMAC_TOAST = HANDLER_BLEMAC + 5;
    public static final int HANDLER_BLEMAC_UPDATE_LIST = HANDLER_BLEMAC + 6;
    public static final int HANDLER_BLEMAC_UPDATE_MAC = HANDLER_BLEMAC + 7;
    public static final int HANDLER_BLEMAC_UPDATE_VERSION = HANDLER_BLEMAC + 8;
    public static final int HANDLER_WIFIMAC = HANDLER_BLEMAC + 10;
    public static final int HANDLER_BLEMAC_AUTO_UPDATE = HANDLER_BLEMAC + 11;

    // 错误码
    public static final int ERRCODE_SUCEED = 0;
    /**
     * PostUtil also sends this as message.what, with no obj, when a request gets no response or
     * its reply can't be parsed.
     */
    public static final int ERRCODE_UNKNOWN_EXCEPTION = 1;
    /**
     * PostUtil sends this as app_id in every request except toPostAddDeviceInfo2, which takes
     * app_id as a parameter.
     */
    public static int APPID = 2003;
}
