/*
 * Checks that performIndentsXML re-serializes compact XML with an XML declaration and one line per
 * nested element, indented four spaces per level by default or by a given count. Non-ASCII text
 * must come through unchanged, and malformed input or an external DTD must raise
 * TransformerException.
 */
package ru.g4.utils.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.xml.transform.TransformerException;

import org.junit.Test;

public class XMLIndentingFormatterTest {

  private static final String XML = "<a><b><c>text</c></b></a>";

  @Test
  public void testIndentsEachNestedElement() throws Exception {
    assertArrayEquals(new String[] {"<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
            "<a>", "    <b>", "        <c>text</c>", "    </b>", "</a>"},
            XMLIndentingFormatter.performIndentsXML(XML).split("\\R"));
    assertArrayEquals(new String[] {"<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
            "<a>", "  <b>", "    <c>text</c>", "  </b>", "</a>"},
            XMLIndentingFormatter.performIndentsXML(XML, 2).split("\\R"));
    // the tests' default charset is not UTF-8 (see pom.xml)
    assertTrue(XMLIndentingFormatter.performIndentsXML("<a>\u0442\u0435\u043a\u0441\u0442</a>")
            .contains("<a>\u0442\u0435\u043a\u0441\u0442</a>"));
  }

  @Test
  public void testRejectsMalformedXMLAndExternalDTD() throws Exception {
    assertThrows(TransformerException.class, () -> XMLIndentingFormatter.performIndentsXML("<a><b></a>"));
    // the DTD can be read, so only the ban on external DTDs makes this fail
    File dtd = new File("target", "external.dtd");
    Files.writeString(dtd.toPath(), "<!ELEMENT a EMPTY>");
    // toURI gives a file URI for the SYSTEM identifier, so the reference resolves to the file just
    // written.
    String xml = "<!DOCTYPE a SYSTEM \"" + dtd.toURI() + "\"><a/>";
    assertThrows(TransformerException.class, () -> XMLIndentingFormatter.performIndentsXML(xml));
  }
}
