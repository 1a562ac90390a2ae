package xml;

import java.io.IOException;
import java.io.StringReader;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

import project.gartaro.dassdk.xml.XMLManagerException;

/**
 * Parses XML text with JDOM and reports to a ParserListener on the calling thread.
 */
public final class XmlLoader
{
    private XmlLoader()
    {
    }

    /**
     * A null or empty xml throws. Text that does not parse goes to listener.onLoadError; a parsed
     * document goes to onParsed and, when that returns true, to onLoadComplete.
     */
    public static void parse(String xml, ParserListener listener, int id) throws XMLManagerException
    {
        if (xml == null)
            throw new XMLManagerException(XMLManagerException.nullXml);
        if (xml.length() == 0)
            throw new XMLManagerException(XMLManagerException.emptyXml);
        Document document;
        try
        {
            document = new SAXBuilder().build(new StringReader(xml));
        }
        catch (JDOMException ex)
        {
            listener.onLoadError(new XMLManagerException(XMLManagerException.parsingFailed, ex.getMessage()), id);
            return;
        }
        catch (IOException ex)
        {
            listener.onLoadError(new XMLManagerException(XMLManagerException.ioException, ex.getMessage()), id);
            return;
        }
        Element settings = document.getRootElement();
        if (listener.onParsed(document, settings, id))
            listener.onLoadComplete(document, settings, id);
    }
}
