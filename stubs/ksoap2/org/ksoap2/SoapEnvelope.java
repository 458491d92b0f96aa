/*
 * Stand-in for the ksoap2 SOAP client library, which no registry here serves: a small
 * replacement written for this app, with only the members that the activities call.
 */
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1, the only version this replacement writes. */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
}
