package xml;

import java.io.File;

import org.jdom2.Document;
import org.jdom2.Element;

import project.gartaro.dassdk.xml.XMLManagerException;

/**
 * Receives the outcome of XmlLoader for the id given to it.
 */
public interface ParserListener
{
    /**
     * settings is the root element of document. Returning false stops the load before
     * onLoadComplete.
     */
    boolean onParsed(Document document, Element settings, int id);

    void onLoadComplete(Document document, Element settings, int id);

    void onLoadError(XMLManagerException ex, int id);

    void onFileSkipped(File file, int id);
}
