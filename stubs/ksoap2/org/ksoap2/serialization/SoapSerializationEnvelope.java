/*
 * Stand-in for the ksoap2 SOAP client library, which no registry here serves: writes the request
 * object as a SOAP 1.1 envelope and reads the reply's body.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope {

    public boolean dotNet;
    public boolean implicitTypes;
    SoapObject bodyOut;
    Object bodyIn;

    /**
     * Only SoapEnvelope.VER11 is written, whatever the version given.
     */
    public SoapSerializationEnvelope(int version) {
    }

    /**
     * Adornments (id and root attributes) are never written here, whatever the setting.
     */
    public void setAddAdornments(boolean addAdornments) {
    }

    public void setOutputSoapObject(Object soapObject) {
        this.bodyOut = (SoapObject) soapObject;
    }

    /**
     * The first child of the reply's body element: a SoapObject whose properties are its
     * children's texts when it has child elements, else its text; null before a reply.
     */
    public Object getResponse() {
        return bodyIn;
    }

    /**
     * The request element in its namespace, each property a child element holding its value.
     */
    public byte[] createRequest() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(SoapEnvelope.ENV).append("\"><v:Body>")
                .append("<n0:").append(bodyOut.name).append(" xmlns:n0=\"")
                .append(escape(bodyOut.namespace)).append("\">");
        for (PropertyInfo property : bodyOut.properties) {
            xml.append('<').append(property.name);
            if (property.namespace != null) {
                xml.append(" xmlns=\"").append(escape(property.namespace)).append('"');
            }
            xml.append('>').append(escape(property.value == null ? "" : property.value.toString()))
                    .append("</").append(property.name).append('>');
        }
        xml.append("</n0:").append(bodyOut.name).append("></v:Body></v:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Reads a reply envelope; a SOAP fault is thrown as an IOException with its fault string.
     */
    public void parseResponse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            body = child(child(factory.newDocumentBuilder().parse(in).getDocumentElement(), "Body"), null);
        } catch (Exception e) {
            throw new IOException("Unreadable SOAP reply: " + e.getMessage(), e);
        }
        if (body == null) {
            throw new IOException("Empty SOAP body");
        }
        if ("Fault".equals(body.getLocalName())) {
            Element faultString = child(body, "faultstring");
            throw new IOException(faultString == null ? body.getTextContent() : faultString.getTextContent());
        }
        Element result = child(body, null);
        if (result == null) {
            bodyIn = null;
        } else if (child(result, null) == null) {
            bodyIn = result.getTextContent();
        } else {
            SoapObject object = new SoapObject(result.getNamespaceURI(), result.getLocalName());
            for (Node node = result.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    PropertyInfo property = new PropertyInfo();
                    property.setName(node.getLocalName());
                    property.setValue(node.getTextContent());
                    object.addProperty(property);
                }
            }
            bodyIn = object;
        }
    }

    /** The first child element of that local name, or of any name when it is null. */
    private static Element child(Element parent, String localName) {
        if (parent == null) {
            return null;
        }
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
