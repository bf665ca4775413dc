/*
 * Inclusive upper-bound facet whose value and fixed flag live in XmlSchemaFacet; toString ignores
 * the prefix, so value 10, fixed false and tab 1 give a tab then <maxInclusive value="10"
 * fixed="false"/>.
 */
package org.apache.ws.commons.schema;

public class XmlSchemaMaxInclusiveFacet extends XmlSchemaFacet {

  public XmlSchemaMaxInclusiveFacet() {
    super();
  }
  
  public XmlSchemaMaxInclusiveFacet(Object value, boolean fixed) {
    super(value, fixed);
  }
  
  public String toString(String prefix, int tab) {
    StringBuffer xml = new StringBuffer();
    for (int i=0; i<tab; i++) {
      xml.append("\t");
    }
    xml.append("<maxInclusive value=\"").append(super.getValue()).append("\" ");
    xml.append("fixed=\"").append(super.isFixed()).append("\"/>\n");

    return xml.toString();
  }
  
}
