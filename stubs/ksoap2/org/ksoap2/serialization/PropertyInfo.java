/*
 * Stand-in for the ksoap2 SOAP client library, which no registry here serves: one named value of
 * a request, written as a child element of the request element.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    String name;
    String namespace;
    Object type;
    Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
