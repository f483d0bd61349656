/*
 * Extracts XML fragments and values by plain string search, not by a parser. parseXML repeatedly
 * cuts out the next element with getTagXml or getTagXmlOneLine, drops everything up to that
 * element's end, and searches again. getTagValue and getXmlValue read one attribute or text value.
 * Matching is by first occurrence, and "<"+tag also matches longer names that begin with tag.
 */
package com.synezo.fooldreamlib;

import java.util.ArrayList;

public class XMLParse {
    public static ArrayList<String> parseXML(String xml,String parseTag,boolean isOneLine){
        ArrayList<String> resultList=null;
        // Only this exact declaration with a CRLF ending is stripped; any other form stays in the
        // text.
        String xmlString=xml.replace("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\r\n", "");
        // Returns null, not an empty list, when parseTag never appears.
        if(!xmlString.contains(parseTag)){
            return null;
        }
        resultList=new ArrayList<String>();
        while(xmlString.length()!=0){
            String tagString;
            if(!isOneLine){
                tagString=getTagXml(xmlString, parseTag);
            }else{
                tagString=getTagXmlOneLine(xmlString, parseTag);
            }
            // An empty result means no further complete element, so the loop ends. For
            // "<a><item>1</item><item>2</item></a>" with tag item, both items are collected, then
            // the search stops on the leftover "</a>".
            if(tagString.equals("")){
                xmlString="";
                continue;
            }else{
                resultList.add(tagString);
                // indexOf(tagString) equals the element's start, since tagString begins at the
                // first "<"+tag; cutting past its end guarantees progress.
                xmlString=xmlString.substring(xmlString.indexOf(tagString)+tagString.length());                    
            }
        }
        return resultList;
    }

    public static String getTagXml(String xmlString,String tag){
        String startTag="<"+tag;
        String endTag="</"+tag+">";
        int startIndex=xmlString.indexOf(startTag);
        if(startIndex==-1){
            return "";
        }
        // Searches from the start of the string, so the first closing tag anywhere in it is used.
        int endIndex=xmlString.indexOf(endTag);

        if(endIndex==-1){
            return "";
        }
        endIndex+=endTag.length();
        String tagString=xmlString.substring(startIndex,endIndex);
        return tagString;
    }
    public static String getTagXmlOneLine(String xmlString,String tag){
        String startTag="<"+tag;
        // Ends at the first "/>" after the element's start.
        String endTag="/>";
        int startIndex=xmlString.indexOf(startTag);
        if(startIndex==-1){
            return "";
        }
        int endIndex=xmlString.indexOf(endTag, startIndex);
        if(endIndex==-1){
            return "";
        }
        endIndex+=endTag.length();
        String tagString=xmlString.substring(startIndex,endIndex);
        return tagString;
    }
    public static String getTagValue(String xmlString,String key){
        String startStr=key+"=\"";
        String endStr="\"";
        int startIndex=xmlString.indexOf(startStr);
        if(startIndex==-1){
            return "";
        }
        // For <item id="7"/> and key id, the match is at 6, so the value starts at 10 and ends at
        // the quote at 11, giving 7.
        startIndex+=startStr.length();
        int endIndex=xmlString.indexOf(endStr,startIndex);
        if(endIndex==-1){
            return "";
        }
        String value=xmlString.substring(startIndex,endIndex);
        return value;
    }
    public static String getXmlValue(String xmlString,String key){
        String startStr="<"+key;
        String endStr="</"+key+">";
        int startIndex=xmlString.indexOf(startStr);
        startIndex=xmlString.indexOf(">", startIndex);
        if(startIndex==-1){
            return "";
        }
        int endIndex=xmlString.indexOf(endStr);
        if(endIndex==-1){
            return "";
        }
        // For "<name>Bob</name>", ">" is at 5 and "</name>" at 9, so substring(6, 9) returns Bob.
        String value=xmlString.substring(startIndex+1,endIndex);
        return value;
    }
}
