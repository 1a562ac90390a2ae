/*
 * Loads an encrypted fixture library file and turns its XML into modes of channels plus pan/tilt
 * properties and beam positions. loadFromFile creates the instance, registers the caller's
 * callback under an id in a static map, and hands the file to Cryptographer with the instance as
 * listener. The decrypted text comes back through onXmlString and is parsed by XmlLoader; onParsed
 * fills the fields through readFromXml, and onLoadComplete then reports success. The listener
 * methods report errors to the same callback and remove it from the map on delivery. The static
 * maps and the lock are shared by all instances.
 */
package lighting.ssl2;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import org.jdom2.Document;
import org.jdom2.Element;

import project.gartaro.dassdk.core.ssl.SSLLibraryException;
import project.gartaro.dassdk.crypto.CryptographerException;
import project.gartaro.dassdk.file.FileManagerException;
import project.gartaro.dassdk.resources.exceptions.SdkException;
import project.gartaro.dassdk.xml.XMLManagerException;

import crypto.CryptoListener;
import crypto.Cryptographer;
import xml.ParserListener;
import xml.XmlLoader;
import logging.LogTags;

public class FixtureLibrary implements CryptoListener, ParserListener
{
    /**
     * The pattern puts day/month/year directly before hours:minutes:seconds with no separator,
     * using the device's default locale.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyyHH:mm:ss", Locale.getDefault());
    private static HashMap libraryByInitial = new HashMap();
    /**
     * Keyed by absolute file path. readFromXml adds each library loaded from a file, and a later
     * load of the same path replaces the earlier entry.
     */
    private static HashMap libraryByPath = new HashMap();
    private static ReentrantLock lock = new ReentrantLock();
    /**
     * Holds callbacks waiting for an asynchronous load, keyed by the id passed to loadFromFile; a
     * reused id replaces the earlier callback.
     */
    private static HashMap pendingCallbacks = new HashMap();
    private ArrayList modes;
    private int panAmplitude;
    private int tiltAmplitude;
    private int panCenter;
    private int tiltCenter;
    private boolean panInverted;
    private boolean tiltInverted;
    private Element libraryElement;
    private ArrayList beams;
    private File file;
    private String rdmFixtureName;
    private String manufacturer = "";
    private String modelName = "";
    private String lampType = "";


    /**
     * Takes manufacturer and model from the last two path segments. For .../Maker/Spot.ssl,
     * manufacturer is "Maker" and modelName is "Spot.ssl" until readFromXml overrides the model
     * from SSLNAME. A path with a single segment leaves both empty.
     */
    private FixtureLibrary(File file, String rdmFixtureName)
    {
        super();
        this.rdmFixtureName = rdmFixtureName;
        this.file = file;
        this.modes = new ArrayList();
        this.beams = new ArrayList();
        if(this.file!=null)
        {
            String[] splitted = this.file.getPath().split(File.separator);
            if(splitted.length > 1)
            {
                manufacturer = splitted[splitted.length - 2];
                modelName = splitted[splitted.length - 1];
            }
        }
    }

    /**
     * One lock is shared by every load and passed to Cryptographer.decrypt.
     */
    public static ReentrantLock getLock() {
        return lock;
    }

    public static void loadFromFile(File file, LoadCallback callback, int id)
    {
        // The initial rdmFixtureName is the absolute path from its last "/" onward, slash
        // included. readFromXml always overwrites it, using the file name without its extension
        // when SSLRDMFIXTURENAME is absent.
        FixtureLibrary library = new FixtureLibrary(file, file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/"), file.getAbsolutePath().length()));
        // Registered before the decrypt starts: its callbacks look it up by id and remove it on
        // delivery.
        if (callback != null)
            pendingCallbacks.put(id, callback);
        try
        {
            // Results arrive through onXmlString on this library with the same id. The two caught
            // exceptions are reported at once, calling the callback directly.
            Cryptographer.decrypt(new FileInputStream(file), library, FixtureLibrary.getLock(), id);
        }
        catch (CryptographerException ex)
        {
            if (callback!= null)
                callback.onError(ex, id);
        }
        catch (FileNotFoundException ex)
        {
            if (callback!= null)
                callback.onError(new FileManagerException(FileManagerException.fileNotExist, ex.getMessage()), id);
        }
    }

    @Override
    public boolean onParsed(Document document, Element settings, int id)
    {
        // Fills this instance from the SSLLIBRARY child of the parsed settings element.
        readFromXml(settings.getChild("SSLLIBRARY"));
        return true;
    }

    @Override
    public void onXmlString(String xml, int id)
    {
        // An empty decrypt result is treated as a corrupted file and reported without parsing.
        if (xml.length() == 0)
        {
            if (pendingCallbacks.containsKey(id))
                ((LoadCallback)pendingCallbacks.remove(id)).onError(new SSLLibraryException(SdkException.exceptionOccurred, "File is corrupted."), id);
            return;
        }
        try
        {
            // Passes this object as the parser listener and keeps the same id, so the later
            // callbacks find the pending entry.
            XmlLoader.parse(xml, this, id);
        }
        catch (XMLManagerException ex)
        {
            if (pendingCallbacks.containsKey(id))
                ((LoadCallback)pendingCallbacks.remove(id)).onError(ex, id);
        }
    }

    @Override
    public void onFileSkipped(File file, int id)
    {
    }

    @Override
    public void onLoadComplete(Document document, Element settings, int id)
    {
        // Success is reported only if a callback is still pending for the id.
        if (pendingCallbacks.containsKey(id))
            ((LoadCallback)pendingCallbacks.remove(id)).onLoaded(this, id);
    }

    @Override
    public void onLoadError(XMLManagerException ex, int param)
    {
        if (pendingCallbacks.containsKey(param))
            ((LoadCallback)pendingCallbacks.remove(param)).onError(ex, param);
        System.out.println("Error   : "+ex.toString());
    }

    @Override
    public boolean equals(Object o) {
        // The same instance returns true at once. Otherwise libraries are compared by
        // manufacturer, rdm name, mode count, channel count per mode and preset count per channel,
        // but not by channel contents.
        if (super.equals(o))
            return true;
        if (!(o instanceof FixtureLibrary))
            return false;
        FixtureLibrary fixtureLibrary = (FixtureLibrary) o;
        if (!fixtureLibrary.getManufacturer().equals(getManufacturer()))
            return false;
        // Null-safe comparison: two null names match, but one null name against a non-null one
        // does not.
        if (fixtureLibrary.getRdmFixtureName() != null) {
            if (!fixtureLibrary.getRdmFixtureName().equals(getRdmFixtureName()))
                return false;
        } else if(getRdmFixtureName() != null)
            return false;

        if (fixtureLibrary.getModeCount() != getModeCount())
            return false;
        for (int i = 0; i < fixtureLibrary.getModeCount(); i++)
        {
            try {
                ArrayList modeFixture = fixtureLibrary.getMode(i);
                // For example, if mode 0 has 12 channels here and 10 in the other library, the two
                // are unequal even if everything else matches.
                if(modeFixture.size() != getMode(i).size())
                    return false;
                for (int j = 0; j < modeFixture.size(); j++)
                {
                    Channel channel = (Channel) modeFixture.get(j);
                    Channel myChannel = (Channel) getMode(i).get(j);
                    if(channel.getPresets().size() != myChannel.getPresets().size())
                        return false;
                }
            }
            catch (SSLLibraryException ex)
            {
                // Any failure to look up a mode is treated as unequal.
                ex.printStackTrace();
                return false;
            }
        }

        return true;
    }

    public int getModeCount()
    {
        return modes.size();
    }

    public String getManufacturer()
    {
        // Looks up the manufacturer's upper-cased first letter in libraryByInitial, then the full
        // name inside that nested map. With no match, or with an empty manufacturer, the plain
        // name is returned.
        if(libraryByInitial.size()>0 && !manufacturer.equals("") && libraryByInitial.get(manufacturer.substring(0,1).toUpperCase()) != null && ((HashMap)libraryByInitial.get(manufacturer.substring(0,1).toUpperCase())).containsKey(manufacturer))
        {
            Object libraryObject = ((HashMap)libraryByInitial.get(manufacturer.substring(0,1).toUpperCase())).get(manufacturer);
            // a registered entry for this manufacturer always ends in an exception
            throw new ClassCastException(String.valueOf(libraryObject));
        }
        return manufacturer;
    }

    public ArrayList getMode(int index) throws SSLLibraryException
    {
        // Valid indexes run from 0 to size-1. With 3 modes, getMode(3) throws outOfRange naming 0
        // to 2, and getMode(-1) throws negativeMode.
        if(index >= modes.size())
            throw new SSLLibraryException(SSLLibraryException.outOfRange,"For this library ("+getRdmFixtureName()+"), please select a mode between 0 and " + (modes.size()-1));
        else if(index < 0)
            throw new SSLLibraryException(SSLLibraryException.negativeMode,"For this library ("+getRdmFixtureName()+"), please select a mode between 0 and " + (modes.size()-1));
        else
            return (ArrayList) modes.get(index);
    }

    public String getModelName()
    {
        return this.modelName;
    }

    public String getRdmFixtureName()
    {
        return rdmFixtureName;
    }

    public void readFromXml(Element library)
    {
        // Works on a detached copy, so libraryElement is independent of the parsed document.
        libraryElement = library.clone();
        libraryElement.detach();
        String name = libraryElement.getAttributeValue("SSLNAME");
        if(name!=null)
        {
            // modelName becomes the text after the last "/" of SSLNAME, or all of it when there is
            // no slash.
            modelName = name.substring(name.lastIndexOf("/")+1,name.length());
        }
        Element propertiesElement = libraryElement.getChild("SSLPROPERTIES");
        // SSLPROPERTIES must be present and the amplitude and center attributes must be integers;
        // otherwise this throws and the library stays partly filled.
        rdmFixtureName = propertiesElement.getAttributeValue("SSLRDMFIXTURENAME");
        panAmplitude = Integer.parseInt(propertiesElement.getAttributeValue("SSLAMPLIPAN"));
        tiltAmplitude = Integer.parseInt(propertiesElement.getAttributeValue("SSLAMPLITILT"));
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text, or a
        // missing attribute, gives false.
        panInverted = Boolean.parseBoolean(propertiesElement.getAttributeValue("SSLINVPAN"));
        tiltInverted = Boolean.parseBoolean(propertiesElement.getAttributeValue("SSLINVTILT"));
        panCenter = Integer.parseInt(propertiesElement.getAttributeValue("SSLPANCENTER"));
        tiltCenter = Integer.parseInt(propertiesElement.getAttributeValue("SSLTILTCENTER"));
        lampType = propertiesElement.getAttributeValue("SSLLAMPTYPE", "");

        // Fallback name from the file: /x/Maker/Spot.ssl gives "Spot". With no dot after the last
        // slash, the whole last segment is kept.
        if( (rdmFixtureName == null) && (file != null) )
        {
            String filename = file.getAbsolutePath();
            int slash = filename.lastIndexOf("/");
            int dot = filename.lastIndexOf(".");
            rdmFixtureName = filename.substring(slash+1, dot > slash ? dot : filename.length());
        }
        Element beamsElement = propertiesElement.getChild("SSLBEAMS");
        if(beamsElement!=null)
        {
            for(Iterator iterator = beamsElement.getChildren().iterator(); iterator.hasNext();)
            {
                Element _beam = (Element)iterator.next();
                // Each beam needs numeric SSLBEAMPOSX and SSLBEAMPOSY. These library beams come
                // from SSLPROPERTIES and are separate from the per-channel beam indexes.
                BeamPosition beam = new BeamPosition(Double.parseDouble(_beam.getAttributeValue("SSLBEAMPOSX")), Double.parseDouble(_beam.getAttributeValue("SSLBEAMPOSY")));
                beams.add(beam);
            }
        }
        Element modesElement = libraryElement.getChild("SSLMODES");
        if(modesElement!=null)
        {
            for(Iterator<Element> elI = modesElement.getChildren().iterator(); elI.hasNext();)
            {
                Element el = elI.next();
                List channelsList = el.getChildren();
                ArrayList channels = new ArrayList();
                int index = 0;
                // index counts channels within this mode, becomes each Channel's address, and
                // restarts at 0 for every mode.
                for(Iterator<Element> chI = channelsList.iterator(); chI.hasNext(); index++)
                {
                    Element ch = chI.next();
                    Channel channel = new Channel(ch, index);
                    channels.add(channel);
                }
                this.modes.add(channels);
            }
        }
        if(file != null)
        {
            // The library is registered only after all modes are built.
            libraryByPath.put(this.file.getAbsolutePath(), this);
        }
        // getManufacturer is called here, so a manufacturer found in libraryByInitial makes this
        // method throw at its very end.
        Log.d(LogTags.TAG, "Load library "+getManufacturer()+"/"+getModelName());
    }

    @Override
    public String toString()
    {
        String string = "";
        // Lists every mode, each followed by its channels' summaries.
        string += "*** SSL " + rdmFixtureName + " ***\n";
        for(Iterator<ArrayList> elI = this.modes.iterator(); elI.hasNext();)
        {
            ArrayList el = elI.next();
            string += "Mode\n";
            for(Iterator<Channel> chI = el.iterator(); chI.hasNext();)
            {
                Channel ch = chI.next();
                string += ch.toString();
            }
        }
        string += "--------------------------------------";
        return string;
    }

    /**
     * Receives the outcome of loadFromFile. The id is the one given to loadFromFile, which lets
     * one callback tell concurrent loads apart.
     */
    public interface LoadCallback
    {
        void onLoaded(FixtureLibrary fixtureLibrary, int id);
        void onError(SdkException ex, int id);
    }
}
