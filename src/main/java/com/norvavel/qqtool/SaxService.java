/*
 * Parses an XML stream with a SAX parser and returns the list of string maps collected by a
 * MyHandler built from the given id.
 */
package com.norvavel.qqtool;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class SaxService
{

    public static List<HashMap<String, String>> readXML(InputStream xml, String id)
    {
        try
        {
            // 创建一个SAX解析器工厂实例
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // 禁止解析外部实体
            try
            {
                // With external general and parameter entities turned off, the parser does not
                // pull in outside content; if the parser rejects either feature, it is still used
                // without it.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Exception ignored)
            {
                // 解析器不支持该特性时忽略
            }
            // 创建一个SAX解析器
            SAXParser saxParser = factory.newSAXParser();
            // 创建一个解析xml的事件处理器
            MyHandler handler = new MyHandler(id);
            // 解析XML文档
            saxParser.parse(xml, handler);
            xml.close();
            return handler.getList();
        }
        catch (Exception e)
        {
            // Any failure while configuring, parsing or closing the stream returns null instead of
            // throwing, so callers must check for null.
            return null;
        }
    }


}
