/*
 * Stand-in for the ksoap2 SOAP client library, which no registry here serves: one named value of
 * a request, written as a child element of the request element.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    String name;
    String namespace;
    Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * No type is written: values go as their text, as with implicitTypes.
     */
    public void setType(Object type) {
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
