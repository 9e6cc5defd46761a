/*
 * Pretty-prints XML by running it through an identity transform whose serializer is told to
 * indent. Each overload reduces its input to the InputStream form, so strings become UTF-8 bytes
 * and bytes become a stream. Overloads without an indent argument use the default width.
 */
package ru.g4.utils.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XMLIndentingFormatter {
  /**
   * A namespace-qualified output property in "{uri}local" form, so a processor that does not
   * recognise it can ignore it rather than reject it.
   */
  private final static String XSLT_INDENT_PARAMETER =
          "{http://xml.apache.org/xslt}indent-amount";
  private final static int DEFAULT_INDENT_AMOUNT = 4;

  /**
   * newTransformer() with no stylesheet copies the parsed document unchanged, and the serializer
   * adds line breaks and nesting. For example, with indent 2, each child element starts two spaces
   * further right than its parent.
   */
  public static String performIndentsXML(InputStream xmlInputStream, int indent) throws TransformerException, IOException {
    TransformerFactory transformerFactory = TransformerFactory.newInstance();
    // запрет доступа к внешним сущностям и DTD во входном XML
    transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    Transformer transformer = transformerFactory.newTransformer();
    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    transformer.setOutputProperty(XSLT_INDENT_PARAMETER, String.valueOf(indent));
    transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "yes");
    StringWriter stringWriter = new StringWriter();
    StreamResult result = new StreamResult(stringWriter);
    Source xmlSource = new StreamSource(xmlInputStream);
    // Parsing and serialization both happen in this single call, so malformed input surfaces here
    // as a TransformerException.
    transformer.transform(xmlSource, result);
    return stringWriter.toString();
  }

  /**
   * The parser sees raw bytes, so it takes the encoding from the XML declaration or byte order
   * mark.
   */
  public static String performIndentsXML(byte[] xmlByteArray, int indent) throws TransformerException, IOException {
    ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlByteArray);
    return performIndentsXML(inputStream, indent);
  }

  public static String performIndentsXML(String inputXMLString, int indent) throws TransformerException, IOException {
    // UTF-8 bytes, which the parser reads when the XML declares no other encoding
    return performIndentsXML(inputXMLString.getBytes(StandardCharsets.UTF_8), indent);
  }

  /**
   * Each no-indent overload delegates with DEFAULT_INDENT_AMOUNT of 4.
   */
  public static String performIndentsXML(InputStream xmlInputStream) throws TransformerException, IOException {
    return performIndentsXML(xmlInputStream, DEFAULT_INDENT_AMOUNT);
  }

  public static String performIndentsXML(byte[] xmlByteArray) throws TransformerException, IOException {
    return performIndentsXML(xmlByteArray, DEFAULT_INDENT_AMOUNT);
  }

  public static String performIndentsXML(String inputXMLString) throws TransformerException, IOException {
    return performIndentsXML(inputXMLString, DEFAULT_INDENT_AMOUNT);
  }
}
